// Stand-in for the PickImage result listener (com.aksamedia.pickimage.listeners.IPickResult), which
// no Maven repository here serves. Written from the app's call sites: an activity that implements
// it and opens a PickImageDialog receives each picked image (or the error) in onPickResult.
package com.aksamedia.pickimage.listeners;

import com.aksamedia.pickimage.bean.PickResult;

public interface IPickResult {

    void onPickResult(PickResult result);
}
