/*
 * Receives the outcome of X5Initializer.init; at most one of these methods is invoked per init
 * call.
 */
package com.zennolio.x5webview;

public interface X5InitCallback {
  void onSuccess();
  void onFailure();
}
