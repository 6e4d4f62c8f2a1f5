package com.mivorio.dev355241.app334141;

/**
 * Stand-in for the LeadBolt ad network, which is not rebuilt. It keeps AdPanel's defaults, so it
 * has no layout and shows nothing.
 */
public final class LeadBoltAdPanel extends AdPanel {
}
