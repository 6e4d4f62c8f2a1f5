/*
 * Keeps one static slot per ad panel type and drives the panels in two ways.
 * loadNextFallbackNetwork moves a shared fallback index forward. When its scan picks a panel, it
 * links the panel to this manager, marks it active and swaps its layout into the view hierarchy
 * through AdController.replaceView. The static onActivityCreate, onActivityStart and
 * onActivityStop methods forward lifecycle events to whichever slots are filled. All state is
 * static, so every instance shares the same index and panels, and resetFallbackIndex returns the
 * index to 0 before a new pass.
 */
package com.mivorio.dev355241.app334141;

import android.app.Activity;
import android.view.View;

public final class AdFallbackManager implements AdFallbackListener {
    /**
     * One slot per panel type; a slot holds null until a panel is stored in it, and every
     * lifecycle method skips null slots.
     */
    private static PrimaryAdPanel zerothNetwork;
    private static SecondaryAdPanel firstNetwork;
    private static TertiaryAdPanel secondNetwork;
    private static EmptyAdNetwork thirdNetwork;
    private static LeadBoltAdPanel leadBoltNetwork;
    private static NullAdNetwork fifthNetwork;
    private static DisabledAdNetwork sixthNetwork;
    private static NullAdPanel seventhNetwork;
    private static StubAdNetwork eighthNetwork;
    private static StartAppBannerPanel ninthNetwork;
    private static NullBannerPanel tenthNetwork;

    /**
     * Upper bound of the fallback scan, fixed at max(leadBoltEnabled ? 1 : 0, 7), which is 7
     * whether LeadBolt is on or off.
     */
    private static final int maxFallbackIndex;
    /**
     * Shared position in the fallback order; each load call raises it by one before scanning, so
     * the first call after a reset scans from 1 up to 7.
     */
    private static int currentFallbackIndex;
    /**
     * Set false in the static block; the scan only considers the LeadBolt panel while it is true.
     */
    private static final boolean leadBoltEnabled;
    private static final boolean loggingEnabled;
    /**
     * The index fields start in the static block with G at 0 and every other letter from C to X at
     * -1.
     */
    private static int indexC;
    private static int indexD;
    private static int indexE;
    private static int indexF;
    private static int indexG;
    private static int indexH;
    private static int indexI;
    private static int indexJ;
    private static int indexK;
    private static int indexL;
    private static int indexM;
    private static int indexN;
    private static int indexO;
    private static int indexP;
    private static int indexQ;
    private static int indexR;
    private static int indexS;
    private static int indexT;
    private static int indexU;
    private static int indexV;
    private static int indexW;
    private static int indexX;
    private static boolean adsDisabled;

    static {
        // maxFallbackIndex is assigned last because its expression reads leadBoltEnabled, which
        // has to hold its value first.
        currentFallbackIndex = 0;
        leadBoltEnabled = false;
        loggingEnabled = false;
        AdFallbackManager.indexC = -1;
        AdFallbackManager.indexD = -1;
        AdFallbackManager.indexE = -1;
        AdFallbackManager.indexF = -1;
        AdFallbackManager.indexG = 0;
        AdFallbackManager.indexH = -1;
        AdFallbackManager.indexI = -1;
        AdFallbackManager.indexJ = -1;
        AdFallbackManager.indexK = -1;
        AdFallbackManager.indexL = -1;
        AdFallbackManager.indexM = -1;
        AdFallbackManager.indexN = -1;
        AdFallbackManager.indexO = -1;
        AdFallbackManager.indexP = -1;
        AdFallbackManager.indexQ = -1;
        AdFallbackManager.indexR = -1;
        AdFallbackManager.indexS = -1;
        AdFallbackManager.indexT = -1;
        AdFallbackManager.indexU = -1;
        AdFallbackManager.indexV = -1;
        AdFallbackManager.indexW = -1;
        AdFallbackManager.indexX = -1;
        AdFallbackManager.adsDisabled = false;
        maxFallbackIndex = Math.max((leadBoltEnabled ? 1
                : 0), 7);
    }

    @Override
    public final void resetFallbackIndex() {
        AdFallbackManager.currentFallbackIndex = 0;
    }

    @Override
    public final void loadNextFallbackNetwork(final View view) {
        if (view != null) {
            AdPanel panel = null;
            // The pre-increment writes back to the shared field before the loop starts, so the
            // move forward sticks whatever the loop finds.
            for (int i = ++AdFallbackManager.currentFallbackIndex; i <= AdFallbackManager.maxFallbackIndex; ++i) {
                if (AdFallbackManager.leadBoltEnabled && i == -1) {
                    // The LeadBolt panel is created on first pick and then reused from its static
                    // slot.
                    if (AdFallbackManager.leadBoltNetwork == null) {
                        AdFallbackManager.leadBoltNetwork = new LeadBoltAdPanel();
                    }
                    panel = AdFallbackManager.leadBoltNetwork;
                    break;
                }
            }
            if (panel != null) {
                // The panel is linked to this manager and flagged active before its layout is
                // swapped in, so both are set by the time bindView runs.
                panel.fallbackManager = this;
                panel.active = true;
            }
            if (panel != null) {
                // The panel's layout replaces the old view in its parent; bindView is skipped when
                // replaceView returns null because no inflater was available.
                final View replaceView = AdController.replaceView(view, panel.getLayoutId());
                if (replaceView != null) {
                    panel.bindView(replaceView);
                }
            }
        }
    }

    static void reserved() {
    }

    static void checkNetworks() {
        if (AdFallbackManager.zerothNetwork != null) {
            final PrimaryAdPanel network = AdFallbackManager.zerothNetwork;
        }
        if (AdFallbackManager.firstNetwork != null) {
            final SecondaryAdPanel network = AdFallbackManager.firstNetwork;
        }
        if (AdFallbackManager.secondNetwork != null) {
            final TertiaryAdPanel network = AdFallbackManager.secondNetwork;
        }
        if (AdFallbackManager.thirdNetwork != null) {
            final EmptyAdNetwork network = AdFallbackManager.thirdNetwork;
        }
        if (AdFallbackManager.leadBoltNetwork != null) {
            final LeadBoltAdPanel network = AdFallbackManager.leadBoltNetwork;
        }
        if (AdFallbackManager.fifthNetwork != null) {
            final NullAdNetwork network = AdFallbackManager.fifthNetwork;
        }
        if (AdFallbackManager.sixthNetwork != null) {
            final DisabledAdNetwork network = AdFallbackManager.sixthNetwork;
        }
        if (AdFallbackManager.seventhNetwork != null) {
            final NullAdPanel network = AdFallbackManager.seventhNetwork;
        }
        if (AdFallbackManager.eighthNetwork != null) {
            final StubAdNetwork network = AdFallbackManager.eighthNetwork;
        }
        if (AdFallbackManager.ninthNetwork != null) {
            final StartAppBannerPanel network = AdFallbackManager.ninthNetwork;
        }
        if (AdFallbackManager.tenthNetwork != null) {
            final NullBannerPanel network = AdFallbackManager.tenthNetwork;
        }
    }

    /**
     * Forwards the activity to each filled slot in a fixed order, zeroth through tenth, with the
     * LeadBolt slot between the third and fifth; the start and stop methods use the same order.
     */
    static void onActivityCreate(final Activity activity) {
        if (AdFallbackManager.zerothNetwork != null) {
            AdFallbackManager.zerothNetwork.onActivityCreate(activity);
        }
        if (AdFallbackManager.firstNetwork != null) {
            AdFallbackManager.firstNetwork.onActivityCreate(activity);
        }
        if (AdFallbackManager.secondNetwork != null) {
            AdFallbackManager.secondNetwork.onActivityCreate(activity);
        }
        if (AdFallbackManager.thirdNetwork != null) {
            AdFallbackManager.thirdNetwork.onActivityCreate(activity);
        }
        if (AdFallbackManager.leadBoltNetwork != null) {
            AdFallbackManager.leadBoltNetwork.onActivityCreate(activity);
        }
        if (AdFallbackManager.fifthNetwork != null) {
            AdFallbackManager.fifthNetwork.onActivityCreate(activity);
        }
        if (AdFallbackManager.sixthNetwork != null) {
            AdFallbackManager.sixthNetwork.onActivityCreate(activity);
        }
        if (AdFallbackManager.seventhNetwork != null) {
            AdFallbackManager.seventhNetwork.onActivityCreate(activity);
        }
        if (AdFallbackManager.eighthNetwork != null) {
            AdFallbackManager.eighthNetwork.onActivityCreate(activity);
        }
        if (AdFallbackManager.ninthNetwork != null) {
            AdFallbackManager.ninthNetwork.onActivityCreate(activity);
        }
        if (AdFallbackManager.tenthNetwork != null) {
            AdFallbackManager.tenthNetwork.onActivityCreate(activity);
        }
    }

    /**
     * Same null-guarded fan-out as onActivityCreate; an empty slot gets no call, so before any
     * panel exists this does nothing.
     */
    static void onActivityStart(final Activity activity) {
        if (AdFallbackManager.zerothNetwork != null) {
            AdFallbackManager.zerothNetwork.onActivityStart(activity);
        }
        if (AdFallbackManager.firstNetwork != null) {
            AdFallbackManager.firstNetwork.onActivityStart(activity);
        }
        if (AdFallbackManager.secondNetwork != null) {
            AdFallbackManager.secondNetwork.onActivityStart(activity);
        }
        if (AdFallbackManager.thirdNetwork != null) {
            AdFallbackManager.thirdNetwork.onActivityStart(activity);
        }
        if (AdFallbackManager.leadBoltNetwork != null) {
            AdFallbackManager.leadBoltNetwork.onActivityStart(activity);
        }
        if (AdFallbackManager.fifthNetwork != null) {
            AdFallbackManager.fifthNetwork.onActivityStart(activity);
        }
        if (AdFallbackManager.sixthNetwork != null) {
            AdFallbackManager.sixthNetwork.onActivityStart(activity);
        }
        if (AdFallbackManager.seventhNetwork != null) {
            AdFallbackManager.seventhNetwork.onActivityStart(activity);
        }
        if (AdFallbackManager.eighthNetwork != null) {
            AdFallbackManager.eighthNetwork.onActivityStart(activity);
        }
        if (AdFallbackManager.ninthNetwork != null) {
            AdFallbackManager.ninthNetwork.onActivityStart(activity);
        }
        if (AdFallbackManager.tenthNetwork != null) {
            AdFallbackManager.tenthNetwork.onActivityStart(activity);
        }
    }

    /**
     * Mirrors onActivityStart, so a panel that received a start call can pair it with a stop; a
     * slot filled between the two calls still gets the stop.
     */
    static void onActivityStop(final Activity activity) {
        if (AdFallbackManager.zerothNetwork != null) {
            AdFallbackManager.zerothNetwork.onActivityStop(activity);
        }
        if (AdFallbackManager.firstNetwork != null) {
            AdFallbackManager.firstNetwork.onActivityStop(activity);
        }
        if (AdFallbackManager.secondNetwork != null) {
            AdFallbackManager.secondNetwork.onActivityStop(activity);
        }
        if (AdFallbackManager.thirdNetwork != null) {
            AdFallbackManager.thirdNetwork.onActivityStop(activity);
        }
        if (AdFallbackManager.leadBoltNetwork != null) {
            AdFallbackManager.leadBoltNetwork.onActivityStop(activity);
        }
        if (AdFallbackManager.fifthNetwork != null) {
            AdFallbackManager.fifthNetwork.onActivityStop(activity);
        }
        if (AdFallbackManager.sixthNetwork != null) {
            AdFallbackManager.sixthNetwork.onActivityStop(activity);
        }
        if (AdFallbackManager.seventhNetwork != null) {
            AdFallbackManager.seventhNetwork.onActivityStop(activity);
        }
        if (AdFallbackManager.eighthNetwork != null) {
            AdFallbackManager.eighthNetwork.onActivityStop(activity);
        }
        if (AdFallbackManager.ninthNetwork != null) {
            AdFallbackManager.ninthNetwork.onActivityStop(activity);
        }
        if (AdFallbackManager.tenthNetwork != null) {
            AdFallbackManager.tenthNetwork.onActivityStop(activity);
        }
    }
}
