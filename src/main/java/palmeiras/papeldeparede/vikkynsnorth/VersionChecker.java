package palmeiras.papeldeparede.vikkynsnorth;

import android.os.AsyncTask;

/**
 * Reads the app's store page on a background thread and returns the version text found there.
 */
class VersionChecker extends AsyncTask<String, String, String> {

  String latestVersion;

  @Override
  protected String doInBackground(String... params) {
      try {
          // Any failure in the request or in the element lookups is caught, which leaves
          // latestVersion null as the result.
          latestVersion = h.a.c_2.a("https://play.google.com/store/apps/details?id=palmeiras.papeldeparede.vikkynsnorth&hl=en")
                  .b(10000)
                  .c("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                  .a("http://www.google.com")
                  .get()
                  .B0("div:contains(Current Version)")
                  .k()
                  .C()
                  .B0("span")
                  .k()
                  .t0();
      }
      catch(Exception e) {
          e.printStackTrace();
      }

    return latestVersion;
  }

  @Override
  protected void onPreExecute() {
      super.onPreExecute();
  }
}
