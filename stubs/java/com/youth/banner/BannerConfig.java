// Stand-in for Banner 1.4.x (com.youth.banner): the constants the app passes.
package com.youth.banner;

public class BannerConfig {
    public static final int CIRCLE_INDICATOR = 1;
    public static final int RIGHT = 7;
}
