/*
 * At app start, sets up the TalraLio and Valteto SDKs and then swaps the four static system
 * Typeface fields for one bundled font asset. As a result, text that uses the default families
 * draws with that font.
 */
package io.valteto.valteto;

import android.graphics.Typeface;
import android.support.multidex.MultiDexApplication;

import com.talralio.sdk.TalraLio;

import io.valteto.ValtetoSdk;
import io.valteto.tracker.ValtetoTracker;

import java.lang.reflect.Field;

public class ValtetoPlayApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        TalraLio.setup(this);
        ValtetoSdk.init(this);

        replaceFonts();
    }

    private void replaceFonts() {
        // DEFAULT, MONOSPACE, SERIF and SANS_SERIF all get the same font, so no system family
        // stays visible.
        replaceFont("DEFAULT", "Montserrat-Regular.ttf");
        replaceFont("MONOSPACE", "Montserrat-Regular.ttf");
        replaceFont("SERIF", "Montserrat-Regular.ttf");
        replaceFont("SANS_SERIF", "Montserrat-Regular.ttf");
    }

    /**
     * Loads the asset and writes it into the named static field of Typeface through reflection.
     */
    private void replaceFont(String staticTypefaceFieldName, String fontAssetName){
        Typeface newTypeface = Typeface.createFromAsset(getAssets(), fontAssetName);

        try {
            Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            staticField.setAccessible(true);
            staticField.set(null, newTypeface);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            ValtetoTracker.getInstance().trackException(e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            ValtetoTracker.getInstance().trackException(e);
        }
    }
}
