// Stand-in for the Five SDK (an ad service, not rebuilt): an ad of a slot.
package com.five_corp.ad;

public interface FiveAdInterface {
    String getSlotId();
}
