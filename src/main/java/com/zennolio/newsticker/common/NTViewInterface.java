/*
 * Contract for a ticker view: it receives property-change events and takes one alpha value for the
 * whole ticker.
 */
package com.zennolio.newsticker.common;

import java.beans.PropertyChangeListener;

public interface NTViewInterface extends PropertyChangeListener {

    void setTickerAlpha(int val);
}
