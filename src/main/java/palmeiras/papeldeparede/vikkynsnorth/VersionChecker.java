/*
 * Fetches a store page in the background, through PreferencesManager.resolve, and scrapes the text
 * of the first span after the first element containing "Current Version". Any failure, including a
 * missing element, is caught and logged, and the task then returns null.
 */
package palmeiras.papeldeparede.vikkynsnorth;

import android.os.AsyncTask;

class VersionChecker extends AsyncTask<String, String, String> {

  String latestVersion;

  @Override
  protected String doInBackground(String... params) {
      try {
          latestVersion = org.jsoup.Jsoup.connect(PreferencesManager.getInstance(MAplication.getInstance()).resolve("https://play.google.com/store/apps/details?id=palmeiras.papeldeparede.vikkynsnorth&hl=en"))
                  .timeout(10000)
                  .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                  .referrer("http://www.google.com")
                  .get()
                  .select("div:contains(Current Version)")
                  .first()
                  .nextElementSibling()
                  .select("span")
                  .first()
                  .text();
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
