// Stand-in for the Pokkt SDK's offerwall activity (not served): shows the offerwall's web screen for the
// config PokktManager.getCoins was given and reports its closing.
package com.app.pokktsdk;

import android.app.Activity;
import android.os.Bundle;

import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.util.Logger;

public class ShowOfferwallActivity extends Activity {
    public PokktConfig pokktConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pokktConfig = PokktManager.offerwallConfig;
        try {
            new GetCoinScreen(this, PokktPackage.getPokktPackage()).show(pokktConfig);
        } catch (PokktException e) {
            Logger.printStackTrace("offerwall failed", e);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (PokktManager.offerwallDelegate != null) PokktManager.offerwallDelegate.onOfferwallClosed(this);
    }
}
