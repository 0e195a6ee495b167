/*
 * Static helpers for reusing list row views, caching downloaded images and audio on disk, parsing
 * timed lyric files, fetching a JSON "rows" array over HTTP and installing a custom action bar
 * layout. Downloads go through downloadUrlToDisk, which maps a URL's path onto a file below a root
 * chosen by getImageDir or getAudioDir, refuses paths that resolve outside that root, and fetches
 * only when the file is absent. audioLocalPath uses the same mapping to check the cache without
 * fetching. The network methods block the calling thread, and the HTTP readers print the stack
 * trace on failure and return an empty or partly filled result.
 */
package edu.talvetra.YRYY;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {
    /**
     * Stores the holder as the row's tag, so GetViewHolder can recover it when the list hands the
     * row back for reuse.
     */
    public static class ViewHolder {
        public ViewHolder(Context context, ViewGroup parent, int layoutID) {
            convertView = LayoutInflater.from(context).inflate(layoutID, parent, false);
            convertView.setTag(this);
        }
        public View getConvertView() {
            return convertView;
        }

        /**
         * Looks up a child once by resource id and caches it in views; a null result is stored
         * too, but because get treats null as missing, it is looked up again on the next call.
         */
        View getView(int resID) {
            View view = views.get(resID, null);
            if (view != null)
                return view;
            view = convertView.findViewById(resID);
            views.put(resID, view);
            return view;
        } // getView

        SparseArray<View> views = new SparseArray<View>();
        View convertView;
    } // class ViewHolder

    /**
     * A null view means there is no row to recycle, so a new holder inflates layoutID; otherwise
     * the view must have been built by ViewHolder, because its tag is cast back to a holder.
     */
    public static ViewHolder GetViewHolder(Context context, View view, ViewGroup parent, int layoutID) {
        ViewHolder viewHolder;
        if (view == null) // can not reuse
            viewHolder = new ViewHolder(context, parent, layoutID);
        else // reuse view
            viewHolder = (ViewHolder)view.getTag();
        return viewHolder;
    }

    /**
     * With external storage mounted, images go to a yryy folder under the public pictures
     * directory, otherwise to the app's private files directory. mkdirs also returns false when
     * the folder already exists, so its result does not stop the method.
     */
    static File getImageDir(Context context) {
        File rootDir;
        String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            rootDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "yryy");
            // create directory if necessary
            if (!rootDir.mkdirs()) {
            }
        } else {
            // use private file dir if external storage is not available
            rootDir = context.getFilesDir();
        }
        return rootDir;
    } // getImageDir()

    /**
     * Makes the same choice as getImageDir, but under the public music directory.
     */
    static File getAudioDir(Context context) {
        File rootDir;
        String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            rootDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "yryy");
            // create directory if necessary
            if (!rootDir.mkdirs()) {
            }
        } else {
            // use private file dir if external storage is not available
            rootDir = context.getFilesDir();
        }
        return rootDir;
    } // getAudioDir()

    /**
     * Maps the URL path onto rootDir, so a path /a/b.mp3 becomes rootDir/a/b.mp3, and returns that
     * file path; an empty string means the path resolved outside rootDir. An existing file is
     * returned as it is, without contacting the server.
     */
    private static String downloadUrlToDisk(File rootDir, String urlString)
    {
        Uri uri = Uri.parse(urlString);
        File file;
        String path = uri.getPath();
        file = new File(rootDir, path);
        if (!isWithinDir(rootDir, file))
            return "";
        // For a path like /a/b.mp3 this creates rootDir/a, so the file can be created inside it.
        if (path.indexOf('/') != -1) {
            // create subdirectory for url path
            path = path.substring(0, path.lastIndexOf('/'));
            File dir = new File(rootDir, path);
            if (!dir.exists())
                dir.mkdirs();
        }
        if (file.exists() == false) {  // if not exist, download to disk
            // On an IOException the trace is printed and the path is still returned, whether or
            // not the copy finished.
            try {
                InputStream in = new URL(urlString).openStream();
                file.createNewFile();
                FileOutputStream out = new FileOutputStream(file);
                byte[] buf = new byte[4096];
                int cnt;
                while ((cnt = in.read(buf)) > 0) {
                    out.write(buf, 0, cnt);
                }
                out.close();
                in.close();
                Log.d("[Downloaded]", file.getPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return file.getPath();
    } // downloadUrlToDisk()

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved before the check;
     * the separator appended to the base makes a sibling such as yryy2 fail against yryy. Any
     * IOException counts as outside.
     */
    private static boolean isWithinDir(File rootDir, File file) {
        try {
            String base = rootDir.getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    public static Bitmap downloadBitmap(Context context, String urlString) {
        File directory = getImageDir(context);
        String localFilePath = downloadUrlToDisk(directory, urlString);
        return BitmapFactory.decodeFile(localFilePath);
    }

    public static String downloadAudio(Context context, String urlString) {
        File directory = getAudioDir(context);
        return downloadUrlToDisk(directory, urlString);
    }

    /**
     * Uses the same URL-to-file mapping as downloadUrlToDisk but never fetches, and it requires a
     * regular file, so a directory at that path also gives an empty string.
     */
    public static String audioLocalPath(Context context, String urlString) {
        // Returns local path of audio file, empty string if file does not exist in cache
        // dir on external storage

        Uri uri = Uri.parse(urlString);
        File audioDir = getAudioDir(context);
        File file = new File(audioDir, uri.getPath());
        if (isWithinDir(audioDir, file) && file.exists() && file.isFile())
            return file.getPath();
        else
            return "";
    } // audioLocalPath()
    /**
     * Fetches a lyric file and turns each line that carries one or more leading time stamps into
     * one entry per stamp, all sharing that line's text.
     */
    public static List<LrcContent> downloadLRC(String mp3Url){
        List<LrcContent> lrcList = new ArrayList<LrcContent>();
        HttpGet httpGet = new HttpGet(mp3Url);
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);
            if (httpResponse != null ) {
                HttpEntity httpEntity = httpResponse.getEntity();
                InputStream inputStream = httpEntity.getContent();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    int pos = line.lastIndexOf(']');
                    if(pos!=-1) {
                        // Removing every [ and splitting on ] turns [00:12.340][00:45.100]hello
                        // into 00:12.340, 00:45.100 and hello; the first part must look like a
                        // stamp, or the line is skipped.
                        line=line.replace("[","");
                        String lrc_arr[]=line.split("]");
                        if(lrc_arr[0].matches("^\\d{2}:\\d{2}.\\d+$")){
                            int len= lrc_arr.length;
                            int len1=len;
                            // When the last part is not a stamp, it is the text and is left out of
                            // the stamp loop; a line with only stamps gets an empty text, because
                            // len1 then equals the array length.
                            if(!lrc_arr[len-1].matches("^\\d{2}:\\d{2}.\\d+$")){
                                len1=len-1;
                            }
                            for(int i=0;i<len1;i++){
                                LrcContent lrcContent = new LrcContent();
                                // Minutes, seconds and the digits after the separator are added up
                                // as milliseconds, for example 00:12.340 gives 0 + 12000 + 340 =
                                // 12340.
                                int lrcTime=Integer.valueOf(lrc_arr[i].substring(0, 2)) * 60 * 1000
                                        + Integer.valueOf(lrc_arr[i].substring(3, 5)) * 1000
                                        + Integer.valueOf(lrc_arr[i].substring(6));
                                lrcContent.setLrcTime(lrcTime);
                                if(lrc_arr.length==len1){
                                    lrcContent.setLrcStr("");
                                }else{
                                    lrcContent.setLrcStr(lrc_arr[len-1]);
                                }
                                lrcList.add(lrcContent);
                            }
                        }
                    }
                }
                // Sorting after all lines are read puts entries from different lines, and repeated
                // stamps from one line, into time order.
                Collections.sort(lrcList, new Comparator<LrcContent>() {
                    @Override
                    public int compare(final LrcContent object1, final LrcContent object2) {
                        return object1.getLrcTime() - object2.getLrcTime();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lrcList;
    }

    /**
     * Reads the whole response body as UTF-8, parses it as a JSON object and returns its "rows"
     * array; a network failure, a parse failure or a missing key gives an empty array instead.
     */
    public static JSONArray getRows(String url) {
        HttpGet httpGet = new HttpGet(url);
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);
            if (httpResponse != null ) {
                HttpEntity httpEntity = httpResponse.getEntity();
                InputStream inputStream = httpEntity.getContent();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String line;
                StringBuilder builder = new StringBuilder();
                while ((line = bufferedReader.readLine()) != null)
                    builder.append(line);
                JSONObject jsonObject = new JSONObject(builder.toString());
                return jsonObject.getJSONArray("rows");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONArray();
    }

    /**
     * Turns off the home and title display, inflates the shared action bar layout without a parent
     * and installs it as the custom view, returning it so the caller can find and wire its
     * buttons.
     */
    public static View setupActBar(ActionBar actionBar,Context context,int rightImageButtonResource) {
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        View actionbarLayout =  LayoutInflater.from(context).inflate(R.layout.myactionbar, null);

        actionBar.setCustomView(actionbarLayout);

        return actionbarLayout;
    }
}
