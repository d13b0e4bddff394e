/*
 * Holds the BrowserActivity into which DeferredTask kind 11 loads URLs.
 */
package app.web;

import app.web3.BrowserActivity;

public class UrlLoader {
    public BrowserActivity activity;
}
