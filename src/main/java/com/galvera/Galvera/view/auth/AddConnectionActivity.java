package com.galvera.Galvera.view.auth;

import com.galvera.Galvera.view.browser.BrowserActivity;

/**
 * The page that links a service to the logged-in account, shown as a browser. AccountManager
 * passes url and end_prefix (the redirect URI); reaching the redirect ends it with 50005 and
 * end_url.
 */
public class AddConnectionActivity extends BrowserActivity {
}
