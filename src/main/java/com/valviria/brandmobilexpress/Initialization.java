package com.valviria.brandmobilexpress;

import android.content.Context;

import com.valviria.bx.prasadiklib.ApplicationInterface;
import com.valviria.bx.prasadiklib.CommonUtils;

import java.io.File;

/**
 * This app's own set-up of the library's common values. SplashScreen creates it first on every
 * launch, before CommonUtils.clearApplicationData and CommonUtils.setCommonVariables, so the
 * product id and the data folder name are in place for the folders, the licence check and the
 * server calls that follow.
 */
public class Initialization
{
    public Initialization(Context context)
    {
        CommonUtils.ProductId = "BMX";
        CommonUtils.GetMoreProductId = "BMX";
        CommonUtils.AppFolderName = "BrandXpress";

        // clearApplicationData empties the app's cache folder, where cached copies of images are
        // kept, so that an image staged again under a reused Temp name is not shown from an old
        // copy. The screens call it right after staging a copy in Temp, which it leaves alone.
        final File cacheDir = context.getCacheDir();
        ApplicationInterface.registerApp(new ApplicationInterface.AppInterface()
        {
            @Override
            public void clearApplicationData()
            {
                CommonUtils.DeleteRecursiveFolder(cacheDir, false, false);
            }
        });
    }
}
