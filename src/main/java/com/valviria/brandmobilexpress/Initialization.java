package com.valviria.brandmobilexpress;

import android.app.Application;

import com.valviria.bx.prasadiklib.ApplicationInterface;
import com.valviria.bx.prasadiklib.CommonUtils;

/**
 * This app's own set-up of the library's common values, and its application (the manifest names
 * it). SplashScreen creates it first on every launch, before CommonUtils.clearApplicationData and
 * CommonUtils.setCommonVariables, so the product id and the data folder name are in place for the
 * folders, the licence check and the server calls that follow.
 */
public class Initialization extends Application
{
    static Application theApplication;

    public Initialization()
    {
        CommonUtils.ProductId = "BMX";
        CommonUtils.GetMoreProductId = "BMX";
        CommonUtils.AppFolderName = "BrandXpress";

        // clearApplicationData empties the app's cache folder, where cached copies of images are
        // kept, so that an image staged again under a reused Temp name is not shown from an old
        // copy. The screens call it right after staging a copy in Temp, which it leaves alone.
        ApplicationInterface.registerApp(new ApplicationInterface.AppInterface()
        {
            @Override
            public void clearApplicationData()
            {
                if (theApplication != null)
                {
                    CommonUtils.DeleteRecursiveFolder(theApplication.getCacheDir(), false, false);
                }
            }
        });
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        theApplication = this;
    }
}
