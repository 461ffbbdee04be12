/*
 * Binds one sharing item to a file row in a RecyclerView. The row shows a type icon chosen by
 * extension, the name, a formatted size, and a status line that holds either the last-modified
 * date or a download failure reason. A round button shows a refresh icon when an update exists, a
 * download icon when a download exists, and is hidden otherwise. setSharingItem binds everything,
 * and setDownloadState then overwrites the status line and button visibility as a download
 * progresses. The helpers read the item stored by setSharingItem.
 */
package nl.wellenix.android.xlfinder.app.xlsharingcontrol;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Generic.XlString;
import nl.wellenix.android.xlfinder.R;

public class XlSharingFileViewHolder extends RecyclerView.ViewHolder {
    /**
     * Null until setSharingItem runs. The size, date, icon and button helpers all read it.
     */
    private XlSharingItem m_SharingItem;

    private ImageView m_FileTypeImageView;
    private TextView m_FileNameTextView;
    private TextView m_FileSizeTextView;
    private TextView m_FileCreateTimeTextView;
    private ImageView m_FileDownloadImageView;

    /**
     * Looks up the child views once, so later binds skip the search. The inflated layout must
     * contain all five ids.
     */
    public XlSharingFileViewHolder(View itemView) {
        super(itemView);

        m_FileTypeImageView = (ImageView)itemView.findViewById(R.id.fileTypeImageView);
        m_FileNameTextView = (TextView)itemView.findViewById(R.id.fileNameTextView);
        m_FileSizeTextView = (TextView)itemView.findViewById(R.id.fileSizeTextView);
        m_FileCreateTimeTextView = (TextView)itemView.findViewById(R.id.fileCreateTimeTextView);
        m_FileDownloadImageView = (ImageView)itemView.findViewById(R.id.fileDownloadImageView);
    }

    /**
     * Stores the item first, because every helper called below reads m_SharingItem rather than the
     * parameter.
     */
    public void setSharingItem (Context context, XlSharingItem sharingItem) {
        m_SharingItem = sharingItem;

        m_FileTypeImageView.setImageResource(getFileTypeImageResourceId());
        m_FileNameTextView.setText(sharingItem.getItemName());
        m_FileSizeTextView.setText(getFormattedFileSize(context));

        // A non-empty failure reason replaces the date in the status line and turns it red.
        // Otherwise the date is shown in gray.
        if (!XlString.isNullOrEmpty(sharingItem.getItemDownloadFailedReason())){
            m_FileCreateTimeTextView.setText(sharingItem.getItemDownloadFailedReason());
            m_FileCreateTimeTextView.setTextColor(context.getResources().getColor(R.color.default_swipe_red_color));
        }
        else {
            m_FileCreateTimeTextView.setText(getFormattedFileDate(context));
            m_FileCreateTimeTextView.setTextColor(context.getResources().getColor(R.color.default_light_gray_text_color));
        }

        updateView(context);
    }

    /**
     * Changes only the status line and button visibility. The button's image stays whatever
     * updateView last set.
     */
    public void setDownloadState(Context context, XlSharingManager.XlSharingItemDownloadState downloadState, XlException downloadError) {
        switch (downloadState) {
            // While downloading, the button is hidden and a gray loading text replaces the date.
            case Downloading:
                m_FileDownloadImageView.setVisibility(View.GONE);
                m_FileCreateTimeTextView.setText(context.getResources().getString(R.string.sc_file_loading));
                m_FileCreateTimeTextView.setTextColor(context.getResources().getColor(R.color.default_light_gray_text_color));
                break;
            // Shows the button again and prefers the exception's own text, falling back to a
            // generic localized failure message when no error is given.
            case DownloadFailed:
                m_FileDownloadImageView.setVisibility(View.VISIBLE);

                String downloadErrorText = null;
                if (downloadError != null)
                    downloadErrorText = downloadError.getExceptionText();
                else downloadErrorText = context.getResources().getString(R.string.sc_downloading_document_failed);

                m_FileCreateTimeTextView.setText(downloadErrorText);
                m_FileCreateTimeTextView.setTextColor(context.getResources().getColor(R.color.default_swipe_red_color));
                break;
            // Restores the gray date but leaves the button's visibility alone. A button hidden by
            // Downloading therefore stays hidden until the next setSharingItem.
            default:
                m_FileCreateTimeTextView.setText(getFormattedFileDate(context));
                m_FileCreateTimeTextView.setTextColor(context.getResources().getColor(R.color.default_light_gray_text_color));
                break;
        }
    }

    /**
     * An available update takes precedence: when both an update and a download are available, the
     * refresh icon is shown.
     */
    private void updateView(Context context) {
        if (m_SharingItem.hasUpdateAvailable()) {
            m_FileDownloadImageView.setImageResource(R.drawable.refresh_icon_round);
            m_FileDownloadImageView.setVisibility(View.VISIBLE);
        } else if (m_SharingItem.hasDownloadAvailable(context)) {
            m_FileDownloadImageView.setImageResource(R.drawable.download_icon_round);
            m_FileDownloadImageView.setVisibility(View.VISIBLE);
        }
        else
            m_FileDownloadImageView.setVisibility(View.GONE);
    }

    /**
     * Chooses the largest unit that is at least 1. For example, 1536 bytes is 0.00146 MB, which
     * becomes 1.5 KB and gives "1.50 KB". 500 bytes is under 1 KB and gives "500 bytes". 3145728
     * bytes gives "3.00 MB". Each result is prefixed with the localized size label, and
     * String.format uses the default locale for the decimal separator.
     */
    private String getFormattedFileSize(Context context) {
        String result = "";

        // Turns the long size into a float through its decimal string, then divides by 1048576 to
        // get megabytes.
        float fileSizeMB = Float.parseFloat(Long.toString(m_SharingItem.getItemSize())) / (1024.0f * 1024.0f);
        if (fileSizeMB < 1) {
            float fileSizeKB = fileSizeMB * 1024.0f;
            if (fileSizeKB >= 1)
                result = String.format("%s: %.2f KB", context.getResources().getString(R.string.sc_file_size), fileSizeKB);
            else {
                // Scales back up from kilobytes to bytes, and formats with no decimals.
                float fileSizeBytes = fileSizeKB * 1024.0f;
                result = String.format("%s: %.0f bytes", context.getResources().getString(R.string.sc_file_size), fileSizeBytes);
            }
        }
        else {
            result = String.format("%s: %.2f MB", context.getResources().getString(R.string.sc_file_size), fileSizeMB);
        }

        return result;
    }

    /**
     * Formats the update time with the device's date format setting. Any exception, including one
     * raised before an item is bound, is printed and yields an empty string, so the row shows a
     * blank status line instead of failing.
     */
    private String getFormattedFileDate(Context context) {
        try {
            return String.format("%s: %s", context.getResources().getString(R.string.sc_last_modified),
                    DateFormat.getDateFormat(context).format(m_SharingItem.getItemUpdateTime()));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Lowercases the extension first, so "PDF" and "pdf" match alike; the extension must therefore
     * be non-null. Some pairs share an icon: doc and docx, jpg and jpeg, ppt and pptx, xls and
     * xlsx. Any unlisted extension gets the blank icon.
     */
    private int getFileTypeImageResourceId() {
        switch(m_SharingItem.getItemExtension().toLowerCase()) {
            case "aac":
                return R.drawable.icon_aac;
            case "ai":
                return R.drawable.icon_ai;
            case "aiff":
                return R.drawable.icon_aiff;
            case "avi":
                return R.drawable.icon_avi;
            case "bmp":
                return R.drawable.icon_bmp;
            case "c":
                return R.drawable.icon_c;
            case "cpp":
                return R.drawable.icon_cpp;
            case "css":
                return R.drawable.icon_css;
            case "dat":
                return R.drawable.icon_dat;
            case "dmg":
                return R.drawable.icon_dmg;
            case "doc":
            case "docx":
                return R.drawable.icon_doc;
            case "dotx":
                return R.drawable.icon_dotx;
            case "dwg":
                return R.drawable.icon_dwg;
            case "dxf":
                return R.drawable.icon_dxf;
            case "eps":
                return R.drawable.icon_eps;
            case "exe":
                return R.drawable.icon_exe;
            case "flv":
                return R.drawable.icon_flv;
            case "gif":
                return R.drawable.icon_gif;
            case "h":
                return R.drawable.icon_h;
            case "hpp":
                return R.drawable.icon_hpp;
            case "html":
                return R.drawable.icon_html;
            case "ics":
                return R.drawable.icon_ics;
            case "iso":
                return R.drawable.icon_iso;
            case "java":
                return R.drawable.icon_java;
            case "jpg":
            case "jpeg":
                return R.drawable.icon_jpg;
            case "js":
                return R.drawable.icon_js;
            case "key":
                return R.drawable.icon_key;
            case "less":
                return R.drawable.icon_less;
            case "mid":
                return R.drawable.icon_mid;
            case "mp3":
                return R.drawable.icon_mp3;
            case "mp4":
                return R.drawable.icon_mp4;
            case "mpg":
                return R.drawable.icon_mpg;
            case "odf":
                return R.drawable.icon_odf;
            case "ods":
                return R.drawable.icon_ods;
            case "odt":
                return R.drawable.icon_odt;
            case "otp":
                return R.drawable.icon_otp;
            case "ots":
                return R.drawable.icon_ots;
            case "ott":
                return R.drawable.icon_ott;
            case "pdf":
                return R.drawable.icon_pdf;
            case "php":
                return R.drawable.icon_php;
            case "png":
                return R.drawable.icon_png;
            case "ppt":
            case "pptx":
                return R.drawable.icon_ppt;
            case "psd":
                return R.drawable.icon_psd;
            case "py":
                return R.drawable.icon_py;
            case "qt":
                return R.drawable.icon_qt;
            case "rar":
                return R.drawable.icon_rar;
            case "rb":
                return R.drawable.icon_rb;
            case "rtf":
                return R.drawable.icon_rtf;
            case "sass":
                return R.drawable.icon_sass;
            case "scss":
                return R.drawable.icon_scss;
            case "sql":
                return R.drawable.icon_sql;
            case "tga":
                return R.drawable.icon_tga;
            case "tgz":
                return R.drawable.icon_tgz;
            case "tiff":
                return R.drawable.icon_tiff;
            case "txt":
                return R.drawable.icon_txt;
            case "wav":
                return R.drawable.icon_wav;
            case "xls":
            case "xlsx":
                return R.drawable.icon_xls;
            case "xml":
                return R.drawable.icon_xml;
            case "yml":
                return R.drawable.icon_yml;
            case "zip":
                return R.drawable.icon_zip;
            default:
                return R.drawable.icon_blank;
        }
    }
}
