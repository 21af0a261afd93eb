/*
 * Stand-in for the Cocos2d-x engine's activity. The engine (its GL view, renderer and the native
 * library "game") is not rebuilt: this is a plain Activity that lets the game shell run.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
