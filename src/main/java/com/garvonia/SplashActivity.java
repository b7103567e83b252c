/*
 * Splash screen whose whole behaviour comes from BaseSplashActivity.
 */
package com.garvonia;

import com.base.BaseSplashActivity;

public class SplashActivity extends BaseSplashActivity {}
