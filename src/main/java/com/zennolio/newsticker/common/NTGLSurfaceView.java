package com.zennolio.newsticker.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;

import java.beans.PropertyChangeEvent;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renders the ticker with OpenGL: each frame the adapter paints into a bitmap, which is uploaded
 * as a texture and drawn on a quad filling the viewport.
 */
public class NTGLSurfaceView extends GLSurfaceView implements
		GLSurfaceView.Renderer, NTViewInterface {
	@SuppressWarnings("unused")
	private static final String TAG = NTGLSurfaceView.class.getSimpleName();

	/**
	 * Square helper class.
	 * 
	 */
	private static class Square {

		// our vertices.
		private final float vertices[] = { -1.0f, -1.0f, 0.0f, // V1 - bottom
																// left
				-1.0f, 1.0f, 0.0f, // V2 - top left
				1.0f, -1.0f, 0.0f, // V3 - bottom right
				1.0f, 1.0f, 0.0f // V4 - top right
		};

		// texture coordinates for each vertex.
		private final float texture[] = { 0.0f, 1.0f, // V1 - bottom left
				0.0f, 0.0f, // V2 - top left
				1.0f, 1.0f, // V3 - bottom right
				1.0f, 0.0f // V4 - top right
		};

		// Our vertex buffer.
		private final FloatBuffer vertexBuffer;
		private final FloatBuffer textureBuffer;
		/**
		 * Holds one texture name, which is 0 until the first updateTexture call.
		 */
		private final int textures[] = new int[1];

		public Square() {
			// a float has 4 bytes so we allocate for each coordinate 4 bytes
			ByteBuffer vertexByteBuffer = ByteBuffer
					.allocateDirect(vertices.length * 4);
			// Direct buffers passed to GL must use native byte order, or the floats are read with
			// their bytes swapped.
			vertexByteBuffer.order(ByteOrder.nativeOrder());

			// allocates the memory from the byte buffer
			vertexBuffer = vertexByteBuffer.asFloatBuffer();

			// fill the vertexBuffer with the vertices
			vertexBuffer.put(vertices);

			// set the cursor position to the beginning of the buffer
			vertexBuffer.position(0);

			ByteBuffer textureBB = ByteBuffer
					.allocateDirect(texture.length * 4);
			textureBB.order(ByteOrder.nativeOrder());

			// allocates the memory from the byte buffer
			textureBuffer = textureBB.asFloatBuffer();

			// fill the textureBuffer with the texture coordinates
			textureBuffer.put(texture);

			// set the cursor position to the beginning of the buffer
			textureBuffer.position(0);
		}

		/** The draw method for the square with the GL context */
		public void draw(GL10 gl) {
			// Binds the texture made by the latest updateTexture; onDrawFrame always updates
			// before drawing, so this is the current frame.
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);

			// Enable the vertex and texture state
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

			// Clockwise winding.
			gl.glFrontFace(GL10.GL_CW);

			// Point to our vertex buffer
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);

			// Set up our texture coordinates
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);

			// Draw the vertices as triangle strip
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);

			// Disable the client state before leaving
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}

		public void updateTexture(GL10 gl, Bitmap bmp) {
			// The texture is deleted and recreated every frame. On the first call the name is 0,
			// which glDeleteTextures ignores.
			gl.glDeleteTextures(1, textures, 0);

			// Generate one texture pointer
			gl.glGenTextures(1, textures, 0);

			// ...and bind it to our array
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);

			// nearest minification, linear magnification
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
					GL10.GL_NEAREST);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
					GL10.GL_LINEAR);

			// Use Android GLUtils to specify a two-dimensional texture image
			// from our bitmap
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
		}
	}

	private final NTViewAdapter mViewAdapter;
	private final NTModel mModel;

	private Bitmap mBitmap;
	private Canvas mCanvas;
	private final Square mSquare;

	public NTGLSurfaceView(final Context context,
			final NTViewAdapter viewAdapter) {
		super(context);

		mViewAdapter = viewAdapter;
		mModel = mViewAdapter.getModel();

		mSquare = new Square();

		// Asks for a config without a depth buffer; the RGB_565 holder format matches the bitmap
		// config used in onSurfaceChanged.
		setEGLConfigChooser(false);
		setRenderer(this);

		getHolder().setFormat(PixelFormat.RGB_565);
		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

		// reset padding
		setPadding(0, 0, 0, 0);

		mViewAdapter.setStyle(NTStyle.getDefault());
	}

	// rounds x up to the next power of two
	private int nextPow2(int x) {
		// Decrementing first keeps exact powers unchanged: 256 gives 256, while 300 becomes 299,
		// the shifts fill every lower bit to 511, and the result is 512.
		--x;
		x |= x >> 1;
		x |= x >> 2;
		x |= x >> 4;
		x |= x >> 8;
		x |= x >> 16;
		return x + 1;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// mBitmap is only set in onSurfaceChanged, so it can still be null if the surface was
		// never sized.
		if (mBitmap != null) {
			mBitmap.recycle();
		}
		mViewAdapter.dispose();
	}

	public void onDrawFrame(final GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();
		updateBitmap(gl);

		mSquare.draw(gl);
		gl.glFinish();
	}

	public void onSurfaceChanged(final GL10 gl, final int width,
			final int height) {
		// The texture is sized to powers of two, so a 480x800 surface gives a 512x1024 bitmap. The
		// adapter receives both the texture size and the surface size.
		final int texWidth = nextPow2(width);
		final int texHeight = nextPow2(height);
		if (mBitmap != null) {
			mBitmap.recycle();
		}
		mBitmap = Bitmap.createBitmap(texWidth, texHeight, Bitmap.Config.RGB_565);
		mCanvas = new Canvas(mBitmap);

		mViewAdapter.onSizeChanged(texWidth, texHeight, width, height);

		// The viewport matches the texture size, not the surface size, so each texel maps to
		// exactly one pixel.
		gl.glViewport(0, 0, texWidth, texHeight);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();

		// A -1..1 projection makes the quad's ±1 vertices cover the whole viewport.
		GLU.gluOrtho2D(gl, -1.0f, 1.0f, -1.0f, 1.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
		gl.glEnable(GL10.GL_TEXTURE_2D); // Enable Texture Mapping
		gl.glShadeModel(GL10.GL_SMOOTH); // Enable Smooth Shading
		gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f); // Black Background

		gl.glClearDepthf(1.0f); // Depth Buffer Setup
		gl.glEnable(GL10.GL_DEPTH_TEST); // Enables Depth Testing
		gl.glDepthFunc(GL10.GL_LEQUAL); // The Type Of Depth Testing To Do

		// Really Nice Perspective Calculations
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);

		// Removing first keeps a recreated surface from registering twice. If the model already
		// holds items, adding fires an event at once.
		mModel.removeDataAvailableListener(this);
		mModel.addDataAvailableListener(this);
	}

	public void propertyChange(PropertyChangeEvent evt) {
	}

	@Override
	public void setTickerAlpha(int tickerAlpha) {
		System.out.println("NTGLSurfaceView.setTickerAlpha(): " + tickerAlpha);
	}

	private void updateBitmap(GL10 gl) {
		mViewAdapter.renderFrame(mCanvas);
		mSquare.updateTexture(gl, mBitmap);
	}
}
