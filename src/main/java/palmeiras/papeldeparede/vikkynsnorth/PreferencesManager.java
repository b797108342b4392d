/*
 * Wraps the private SharedPreferences file AppPrefsFile as a singleton that reads and writes the
 * app's settings under fixed keys, such as the show flag, entry time, server address, entry type
 * and image counts. getInstance builds it on the first call from that context's application
 * context, and every later caller shares the same instance. Each setter saves with apply, so later
 * reads see the new value at once while the disk write happens in the background. resolve rewrites
 * an address onto the stored server.
 */
package palmeiras.papeldeparede.vikkynsnorth;

import android.content.Context;
import android.net.Uri;
import android.content.SharedPreferences;

public class PreferencesManager
{
   private static PreferencesManager instance;
   private SharedPreferences prefs;

   private PreferencesManager(Context context)
   {
       if(context.getApplicationContext() != null)
       {
           this.prefs = context.getApplicationContext().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
       }
   }

    /**
     * Synchronized so that two threads making the first call cannot each build an instance; the
     * context passed in later calls is ignored.
     */
    public static synchronized PreferencesManager getInstance(Context context)
    {
       if (instance == null)
       {
           instance = new PreferencesManager(context);
       }
       return instance;
    }

    public String getShow()
    {
        return prefs.getString("ZYMOSTRAR", "");
    }

    /**
     * Returns the yyyy-MM-dd HH:mm:ss time that MAplication writes after an ad is dismissed, or an
     * empty string if none has been stored.
     */
    public String getEntryTime()
    {
        return prefs.getString("ZYHORAENTRADA", "");
    }

    /**
     * Empty when unset, which makes resolve return addresses unchanged.
     */
    public String getServer()
    {
        return prefs.getString("ZYSERVIDOR", "");
    }

    /**
     * With a server address stored, the address's path and query are asked of that server;
     * without one, the address stands as given.
     */
    public String resolve(String address)
    {
        if (getServer().isEmpty())
        {
            return address;
        }
        Uri uri = Uri.parse(address);
        // Joins the server text as stored with the encoded path and, when present, "?" plus the
        // encoded query; no slash is added, and the address's scheme, host and fragment are
        // dropped. Example: server "S", path "/p" and query "q=1" give "S/p?q=1".
        return getServer() + uri.getEncodedPath() + (uri.getEncodedQuery() == null ? "" : "?" + uri.getEncodedQuery());
    }

    public int getEntryType()
    {
        // Gives 0 when unset, as do the two image totals below.
        return prefs.getInt("ZYTIPO_ENTRADA", 0);
    }

    public int getTotalImages()
    {
        return prefs.getInt("ZYTOTAL_IMAGENS", 0);
    }
    public int getTotalAnimatedImages()
    {
        return prefs.getInt("ZYTOTAL_IMAGENS_ANIMADAS", 0);
    }

    public void setControl(String ZYCONTROLE)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ZYCONTROLE", ZYCONTROLE);
        // Each setter opens its own editor, so every call saves one key separately.
        editor.apply();
    }

    public void setServer(String ZYSERVIDOR)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ZYSERVIDOR", ZYSERVIDOR);
        editor.apply();
    }

    public void setShow(String ZYMOSTRAR)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ZYMOSTRAR", ZYMOSTRAR);
        editor.apply();
    }

    public void setEntryTime(String ZYHORAENTRADA)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ZYHORAENTRADA", ZYHORAENTRADA);
        editor.apply();
    }

    public void setImage(String ZYIMAGEM)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ZYIMAGEM", ZYIMAGEM);
        editor.apply();
    }

    public void setNotificationKey(String ZYKEYNOTIFICA)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ZYKEYNOTIFICA", ZYKEYNOTIFICA);
        editor.apply();
    }

    public void setEntryType(int ZYTIPO_ENTRADA)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("ZYTIPO_ENTRADA", ZYTIPO_ENTRADA);
        editor.apply();
    }

    public void setTotalImages(int ZYTOTAL_IMAGENS)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("ZYTOTAL_IMAGENS", ZYTOTAL_IMAGENS);
        editor.apply();
    }
    public void setTotalAnimatedImages(int ZYTOTAL_IMAGENS_ANIMADAS)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("ZYTOTAL_IMAGENS_ANIMADAS", ZYTOTAL_IMAGENS_ANIMADAS);
        editor.apply();
    }

}
