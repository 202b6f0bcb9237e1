package org.cocos2dx.javascript;

import android.app.Activity;

/**
 * Stand-in for the game engine's activity, which is not part of this module: a plain Activity.
 */
public class AppActivity extends Activity {
}
