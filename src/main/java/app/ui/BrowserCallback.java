/*
 * Holds the BrowserActivity into which DeferredTask kind 10 loads URLs.
 */
package app.ui;

import app.web3.BrowserActivity;

public class BrowserCallback {
    public BrowserActivity browser;
}
