/*
 * A broadcast receiver whose onReceive body is empty, so each delivered intent is taken and
 * ignored.
 */
package com.telvenex.cintarasul;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SoundboardIntentReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
