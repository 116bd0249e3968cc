// Stand-in for com.brarato.flutter.g_faraday.Options (g_faraday plugin): options of a push from Dart.
package com.brarato.flutter.g_faraday

class Options(val isFlutterRoute: Boolean)
