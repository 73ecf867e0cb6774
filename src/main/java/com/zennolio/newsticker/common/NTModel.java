/*
 * Thread-safe FIFO of ticker entries that reports its state to PropertyChange listeners. A
 * successful offer fires DATA_AVAILABLE with the item as the new value, and a poll that comes back
 * empty right after one that returned an item fires DATA_EXHAUSTED. offer, poll, clear and the
 * listener methods are synchronized on the model, so listeners run on the offering or polling
 * thread while it holds the model's monitor.
 */
package com.zennolio.newsticker.common;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Ticker data model.
 * 
 * 
 */
public class NTModel extends ConcurrentLinkedQueue<RSSItemEntry> {

	private static final long serialVersionUID = -11386699121197214L;

	// logging tag
	@SuppressWarnings("unused")
	private static final String TAG = NTModel.class.getSimpleName();

	public static final String DATA_AVAILABLE_PROPERTY_NAME = "DATA_AVAILABLE";
	public static final String DATA_EXHAUSTED_PROPERTY_NAME = "DATA_EXHAUSTED";

	private final PropertyChangeSupport mListenersSupport = new PropertyChangeSupport(
			this);

	/**
	 * Result of the previous poll; only a change from non-null to null fires exhaustion.
	 */
	private RSSItemEntry mOldPollResult;

	public synchronized void addDataAvailableListener(
			PropertyChangeListener propListener) {
		mListenersSupport.addPropertyChangeListener(
				NTModel.DATA_AVAILABLE_PROPERTY_NAME, propListener);
		// A late listener is told at once that data is waiting; this event carries no item.
		if (!isEmpty()) {
			propListener.propertyChange(new PropertyChangeEvent(this,
					NTModel.DATA_AVAILABLE_PROPERTY_NAME, null, null));
		}
	}

	public synchronized void addDataExhaustedListener(
			PropertyChangeListener propListener) {
		mListenersSupport.addPropertyChangeListener(
				NTModel.DATA_EXHAUSTED_PROPERTY_NAME, propListener);
		// Likewise, a late exhaustion listener hears at once when the queue is already empty.
		if (isEmpty()) {
			propListener.propertyChange(new PropertyChangeEvent(this,
					NTModel.DATA_EXHAUSTED_PROPERTY_NAME, null, null));
		}
	}

	@Override
	public synchronized void clear() {
		// Drains through super.poll, so clearing fires no DATA_EXHAUSTED and leaves mOldPollResult
		// unchanged.
		while (super.poll() != null)
			;
	}

	private void fireDataAvailable(RSSItemEntry item) {
		mListenersSupport.firePropertyChange(
				NTModel.DATA_AVAILABLE_PROPERTY_NAME, null, item);
	}

	private void fireDataExhausted() {
		mListenersSupport.firePropertyChange(
				NTModel.DATA_EXHAUSTED_PROPERTY_NAME, null, null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.concurrent.ConcurrentLinkedQueue#offer(java.lang.Object)
	 */
	@Override
	public synchronized boolean offer(RSSItemEntry item) {
		boolean offer = super.offer(item);
		if (offer)
			fireDataAvailable(item);
		return offer;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.concurrent.ConcurrentLinkedQueue#poll()
	 */
	@Override
	public synchronized RSSItemEntry poll() {
		final RSSItemEntry pollResult = super.poll();
		// Example: polls returning A, null, null fire once, on the second poll only; after a new
		// offer, the cycle can fire again.
		if (mOldPollResult != null && pollResult == null) {
			fireDataExhausted();
		}
		return mOldPollResult = pollResult;
	}

	public synchronized void removeDataAvailableListener(
			PropertyChangeListener propListener) {
		mListenersSupport.removePropertyChangeListener(
				NTModel.DATA_AVAILABLE_PROPERTY_NAME, propListener);
	}

	public synchronized void removeDataExhaustedListener(
			PropertyChangeListener propListener) {
		mListenersSupport.removePropertyChangeListener(
				NTModel.DATA_EXHAUSTED_PROPERTY_NAME, propListener);
	}
}
