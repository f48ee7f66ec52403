/*
 * Starts one shared LocalGameServer per process when the provider is created, guarding the check
 * with a class lock and logging any startup failure.
 */
package com.lannotro.dls7;

import android.content.Context;
import android.util.Log;

public final class LocalSavesProvider extends CustomFileProvider {
    private static LocalGameServer server;
    @Override public boolean onCreate() {
        boolean created=super.onCreate();
        try{Context context=getContext();synchronized(LocalSavesProvider.class){if(server==null){server=new LocalGameServer(context);server.start();}}}
        catch(Exception error){Log.e("DLS21LocalSave","Local save initialization failed",error);}
        return created;
    }
}
