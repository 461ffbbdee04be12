/*
 * Represents one entry of a remote shared folder, either a folder or a file, and manages the local
 * copy of a file. A file's local name joins its name with its remote update time, so getLocalFile,
 * hasDownloadAvailable and deleteFile all resolve to the same path for the same item version.
 * downloadFile builds the request URL with getDownloadURL, fetches it on a background thread into
 * that path, and reports the outcome to a listener on the main thread. Instances are Serializable
 * so they can go into caches and Bundles. The download time and failure reason are the only fields
 * with setters, and they stay null until set.
 */
package nl.wellenix.android.xlfinder.app.xlsharingcontrol;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Generic.XlString;
import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.library.XlFinderApp;

public class XlSharingItem implements Serializable {

    private Date itemCreateTime;
    private String itemExtension;
    private String itemName;
    private long itemSize;
    private XlSharingItemType itemType;
    private Date itemUpdateTime;
    /**
     * Null until a download attempt records a time through setItemDownloadTime; deleteFile resets
     * it to null after removing an existing file.
     */
    private Date itemDownloadTime;
    /**
     * Text of the last download error; null or empty means no recorded failure, and deleteFile
     * resets it to null.
     */
    private String itemDownloadFailedReason;

    //region Constructors
    public XlSharingItem(@NonNull Date itemCreateTime, @NonNull String itemExtension, @NonNull String itemName, long itemSize, @NonNull XlSharingItemType itemType, @NonNull Date itemUpdateTime) {
        this.itemCreateTime = itemCreateTime;
        this.itemExtension = itemExtension;
        this.itemName = itemName;
        this.itemSize = itemSize;
        this.itemType = itemType;
        this.itemUpdateTime = itemUpdateTime;
    }
    //endregion

    //region Getters and Setters
    @NonNull
    public Date getItemCreateTime() {
        return itemCreateTime;
    }

    @NonNull
    public String getItemExtension() {
        return itemExtension;
    }

    @NonNull
    public String getItemName() {
        return itemName;
    }

    public long getItemSize() {
        return itemSize;
    }

    @NonNull
    public XlSharingItemType getItemType() {
        return itemType;
    }

    @NonNull
    public Date getItemUpdateTime() {
        return itemUpdateTime;
    }

    public Date getItemDownloadTime() {
        return itemDownloadTime;
    }

    public void setItemDownloadTime(Date downloadTime) {
        this.itemDownloadTime = downloadTime;
    }

    public String getItemDownloadFailedReason() {
        return itemDownloadFailedReason;
    }

    public void setItemDownloadFailedReason(String downloadFailedReason) {
        this.itemDownloadFailedReason = downloadFailedReason;
    }
    //endregion

    //region Methods
    public boolean hasDownloadAvailable(@NonNull Context ctx) {
        // For now we will only check whether we have a downloaded file and not if it is newer than needed.
        if (this.itemType != XlSharingItemType.File)
            return false;

        // Returns true when no local copy exists under the current local name. That name includes
        // the update time, so a newer remote version also counts as available. If getLocalFile
        // yields null, exists() throws, the catch leaves exists false, and the item is reported as
        // downloadable.
        File f = getLocalFile(ctx, getLocalFileName());
        Boolean exists = false;
        try {
            exists = f.exists();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return !exists;
    }

    public boolean hasUpdateAvailable() {
        // This is an option when using bookmarks, then maybe the file has been updated remotely.
        // For now we assume that this is always false. This option will be checked when downloading
        // a file and uses the localFileName / itemUpdateTime settings.
        if (this.itemType != XlSharingItemType.File)
            return false;

        return false;
    }

    public File getLocalFile(@NonNull Context ctx) {
        return getLocalFile(ctx, getLocalFileName());
    }

    private File getLocalFile(@NonNull Context ctx, @NonNull String localFileName) {
        // Prefers the app's external Downloads directory when external storage is mounted,
        // creating it if needed; null means it neither existed nor could be created. Without
        // mounted storage the file goes to the app's internal files area through
        // getFileStreamPath.
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File extStorage = new File(ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),"");
            if (extStorage.isDirectory()) {
                return getFileInside(ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), localFileName);
            } else if(extStorage.mkdirs()) {
                return getFileInside(ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), localFileName);
            }
            return null;
        } else {
            return new File(String.valueOf(ctx.getFileStreamPath(localFileName)));
        }
    }

    /**
     * Resolves fileName under baseDir and returns null when its canonical path falls outside
     * baseDir. For example, base /data/Download with name ../x_1 resolves to /data/x_1, which
     * lacks the /data/Download/ prefix. An IOException while canonicalizing also yields null.
     */
    private static File getFileInside(File baseDir, @NonNull String fileName) {
        File file = new File(baseDir, fileName);
        try {
            // A null baseDir is compared against the canonical path of the current directory
            // instead.
            String basePath = ((baseDir != null) ? baseDir : new File("")).getCanonicalPath();
            // The trailing separator keeps a sibling such as /data/Download2 from passing the
            // prefix test for /data/Download.
            if (!basePath.endsWith(File.separator))
                basePath = basePath + File.separator;
            if (!file.getCanonicalPath().startsWith(basePath))
                return null;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return file;
    }

    public String getLocalFileName() {
        // Uses the update time in epoch milliseconds: item report.pdf updated at 1500000000000
        // gives report.pdf_1500000000000. A remote update therefore produces a new name, and an
        // older copy no longer matches.
        return String.format("%s_%s", this.itemName, Long.toString(this.itemUpdateTime.getTime()));
    }

    public String getDownloadURL(@NonNull String sharingPath, @Nullable String folderDocumentObjectId) {
        // Percent signs are escaped before URL encoding, so 50%.pdf becomes 50%25.pdf and then
        // 50%2525.pdf; URLEncoder also turns spaces into plus signs. If the charset were
        // unsupported, the name would be used as it stands after the percent replacement.
        String itemname2Download = this.itemName.replace("%","%25");
        try {
            itemname2Download = URLEncoder.encode(itemname2Download, "utf-8");
        }
        catch (UnsupportedEncodingException ex){
            ex.printStackTrace();
        }

        // The item name is joined to the sharing path with a backslash. Host, application code and
        // device identifier come from the app's map library manager.
        String path2Download = String.format("%s\\%s", sharingPath, itemname2Download);
        String res = String.format("http://%s/scripts/amwebconnector.dll/~services/%s?ApplicationCode=%s&DeviceCode=%s&ItemPath=%s&exception-mode=http", XlFinderApp.getMapLibraryManager().getConnection().getHostAddress(), "Documents", XlFinderApp.getMapLibraryManager().getApplicationCode(), XlFinderApp.getMapLibraryManager().getDeviceIdentifier(), path2Download);
        // An empty folder object id adds no parameter; otherwise braces are stripped, so {AB12} is
        // sent as AB12.
        if (!XlString.isNullOrEmpty(folderDocumentObjectId)) {
            res = String.format("%s&FolderDocumentObjectId=%s", res, folderDocumentObjectId.replace("{","").replace("}",""));
        }

        return res;
    }

    public void downloadFile(@NonNull Context context, @NonNull String sharingPath, @Nullable String folderDocumentObjectId, @Nullable XlSharingItemDownloadListener downloadListener) {
        // Non-file items are rejected before any network work; the listener, when present,
        // receives false with an error text from a string resource.
        if (this.itemType != XlSharingItemType.File) {
            if (downloadListener != null)
                downloadListener.onDownloadedFile(false, new XlException("", "", context.getResources().getString(R.string.sc_item_not_a_file)));
            return;
        }
        String downloadURL = getDownloadURL(sharingPath, folderDocumentObjectId);
        if (XlString.isNullOrEmpty(downloadURL)) {
            if (downloadListener != null)
                downloadListener.onDownloadedFile(false, new XlException("", "", context.getResources().getString(R.string.sc_invalid_download_url)));
            return;
        }

        // Runs on the shared thread pool, so separate downloadFile calls can transfer at the same
        // time. Errors travel back in the Bundle under the key XlException, and their presence
        // decides the success flag in onPostExecute.
        new AsyncTask<Void, Integer, Bundle>() {

            @Override
            protected Bundle doInBackground(Void... params) {
                Bundle res = new Bundle();

                try {
                    URL urlDownload = new URL(downloadURL);
                    HttpURLConnection conn = (HttpURLConnection) urlDownload.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setDoOutput(false);

                    // connect
                    conn.connect();

                    // set localPath
                    File outfile = getLocalFile(context, getLocalFileName());
                    // A null storage location is reported as an error and nothing is written to
                    // disk.
                    if (outfile == null) {
                        res.putSerializable("XlException", new XlException("", "", "Failed to obtain a location to store the file."));
                    } else {
                        InputStream is = conn.getInputStream();
                        FileOutputStream fos = new FileOutputStream(outfile);
                        // Passing false as the second argument makes the file readable by all
                        // users, not only the owner.
                        outfile.setReadable(true, false);

                        // Copies in 1024-byte chunks until read returns a non-positive count; read
                        // returns -1 at end of stream.
                        byte[] buffer = new byte[1024];
                        int len;
                        try {
                            while ((len = is.read(buffer)) > 0) {
                                fos.write(buffer, 0, len);
                            }
                        } catch (IOException e) {
                            // A partial file would count as downloaded
                            fos.close();
                            outfile.delete();
                            is.close();
                            // Rethrown so the outer catch records the message for the listener.
                            throw e;
                        }
                        fos.close();
                        is.close();
                    }
                } catch (MalformedURLException e) {
                    // A malformed URL maps to a resource message, while any other I/O failure
                    // passes its localized message through.
                    res.putSerializable("XlException", new XlException("", "", context.getResources().getString(R.string.sc_invalid_download_data)));
                    e.printStackTrace();
                } catch (IOException e) {
                    res.putSerializable("XlException", new XlException("", "", e.getLocalizedMessage()));
                    e.printStackTrace();
                }

                return res;
            }
            @Override
            protected void onPostExecute(Bundle result) {
                super.onPostExecute(result);

                XlException xe = null;
                // Runs on the main thread, so the listener is called there; success means no
                // exception was stored.
                if (result.containsKey("XlException")) {
                    xe = (XlException) result.getSerializable("XlException");
                }
                if (downloadListener != null)
                    downloadListener.onDownloadedFile(xe==null, xe);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void deleteFile(@NonNull Context context) {
        try {
            File outfile = getLocalFile(context, getLocalFileName());
            // The download time and failure reason are cleared only when a file existed, so
            // nothing changes if there was nothing to delete. A null location throws inside the
            // try and ends in the catch. This method does not write the item back to any cache.
            if (outfile.exists()) {
                outfile.delete();
                this.itemDownloadTime = null;
                this.itemDownloadFailedReason = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    //endregion

    //region Subclasses
    public enum XlSharingItemType {
        /**
         * XlSharingManager maps the type value of each query reply onto these codes through
         * fromString.
         */
        Folder(0L),
        File(1L);

        private long m_Value;

        XlSharingItemType(long pValue) {
            m_Value = pValue;
        }

        public Long getValue() {
            return m_Value;
        }

        /**
         * Compares against the decimal text of each code: "0" gives Folder, "1" gives File, and
         * anything else gives null. A null argument throws.
         */
        public static XlSharingItemType fromString(String pValue) {
            if (pValue.equals(XlSharingItem.XlSharingItemType.Folder.getValue().toString()))
                return XlSharingItem.XlSharingItemType.Folder;
            if (pValue.equals(XlSharingItem.XlSharingItemType.File.getValue().toString()))
                return XlSharingItem.XlSharingItemType.File;

            return null;
        }
    }

    public interface XlSharingItemDownloadListener {
        /**
         * isDownloaded is true exactly when downloadException is null, as downloadFile reports it.
         */
        void onDownloadedFile(boolean isDownloaded, XlException downloadException);
    }
    //endregion
}
