/*
 * Keeps a static record of the JavaScript interfaces added to each WebView, so injectInterfaces
 * can add them all again. addInterface and removeInterface keep that record and the WebView in
 * step. A view's entry is dropped once its last recorded interface is removed. The map is created
 * lazily, is not synchronized, and holds each WebView strongly until its entry is dropped.
 */
package com.galvera.Galvera.view;

import android.webkit.WebView;

import java.util.HashMap;

public final class WebViewJsBridge {
   /**
    * Null until the first addInterface; keyed by WebView, then by JavaScript name.
    */
   private static HashMap<WebView, HashMap<String, Object>> jsInterfaces;

   public static void injectInterfaces(WebView webView) {
      if(webView != null) {
         HashMap<String, Object> interfaces = findInterfaces(webView);
         if(interfaces != null) {
            // Every recorded name is added again to the WebView; a view with no record is left
            // unchanged.
            for(String name : interfaces.keySet()) {
               webView.addJavascriptInterface(interfaces.get(name), name);
            }

         }
      }
   }

   public static void addInterface(WebView webView, Object jsInterface, String name) {
      if(webView != null) {
         // Removing first means a repeated name replaces the old object both in the record and on
         // the WebView.
         removeInterface(webView, name);
         HashMap<String, Object> interfaces = getOrCreateInterfaces(webView);
         if(interfaces.get(name) == null) {
            interfaces.put(name, jsInterface);
         }

         webView.addJavascriptInterface(jsInterface, name);
      }

   }

   public static void removeInterface(WebView webView, String name) {
      if(webView != null) {
         HashMap<String, Object> interfaces = findInterfaces(webView);
         // The WebView's interface is removed only when this record holds the name; names added by
         // other means are left alone.
         if((interfaces != null?interfaces.get(name):null) != null) {
            interfaces = getOrCreateInterfaces(webView);
            if(interfaces != null && interfaces.get(name) != null) {
               interfaces.remove(name);
            }

            webView.removeJavascriptInterface(name);
         }

         interfaces = findInterfaces(webView);
         // The view's entry is dropped once its map is empty, so the WebView is no longer held.
         if(interfaces != null && interfaces.isEmpty()) {
            jsInterfaces.remove(webView);
         }
      }

   }

   private static HashMap<String, Object> getOrCreateInterfaces(WebView webView) {
      if(jsInterfaces == null) {
         jsInterfaces = new HashMap<WebView, HashMap<String, Object>>();
      }

      HashMap<String, Object> interfaces;
      if(jsInterfaces.get(webView) == null) {
         interfaces = new HashMap<String, Object>();
         jsInterfaces.put(webView, interfaces);
      } else {
         interfaces = jsInterfaces.get(webView);
      }

      return interfaces;
   }

   private static HashMap<String, Object> findInterfaces(WebView webView) {
      HashMap<String, Object> interfaces;
      if(jsInterfaces != null && jsInterfaces.get(webView) != null) {
         interfaces = jsInterfaces.get(webView);
      } else {
         interfaces = null;
      }

      return interfaces;
   }
}
