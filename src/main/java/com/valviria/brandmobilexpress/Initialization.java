package com.valviria.brandmobilexpress;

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
    public Initialization()
    {
        CommonUtils.ProductId = "BMX";
        CommonUtils.GetMoreProductId = "BMX";
        CommonUtils.AppFolderName = "BrandXpress";

        // clearApplicationData deletes the files in the Temp folder, where the screens copy the
        // images being edited under fixed names, so that no earlier launch's copy is shown again.
        ApplicationInterface.registerApp(new ApplicationInterface.AppInterface()
        {
            @Override
            public void clearApplicationData()
            {
                if (!CommonUtils.SDCardBasePath.isEmpty())
                {
                    CommonUtils.DeleteRecursiveFolder(new File(CommonUtils.SDCardBasePath + "/Temp"), false, false);
                }
            }
        });
    }
}
