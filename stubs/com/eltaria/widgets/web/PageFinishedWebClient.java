package com.eltaria.widgets.web;

import android.webkit.WebViewClient;

/**
 * Stand-in for the widgets library's web client: a plain WebViewClient whose users override onPageFinished
 */
public class PageFinishedWebClient extends WebViewClient {
}
