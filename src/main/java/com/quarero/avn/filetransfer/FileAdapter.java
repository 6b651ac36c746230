/*
 * Binds a list of FileInfo entries to RecyclerView rows, showing a folder icon, a type icon or a
 * Glide thumbnail, plus a size label and a selection checkbox. Two list references are kept:
 * allFiles is the full list, and visibleFiles is either that same list or a copy with directories
 * removed, chosen through setShowFilesOnly and filterFiles. Edit mode controls whether file rows
 * show checkboxes. Taps toggle each FileInfo.isChecked, and the selection methods read that flag
 * back from visibleFiles. Every tap is forwarded to the FileOperateListener.
 */
package com.quarero.avn.filetransfer;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quarero.avn.filetransfer.dao.bean.FileInfo;
import com.quarero.avn.filetransfer.utils.FileUtils;
import com.quarero.carnet.m.main.avn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器
 */
public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {
    public static final String ADAPTER_LOG_TAG = "FileAdapter";
    public Context context;
    public LayoutInflater inflater;
    /**
     * Starts as the same list object as allFiles; it only becomes a separate list when files-only
     * filtering is on.
     */
    public List<FileInfo> visibleFiles;
    public List<FileInfo> allFiles;
    public FileOperateListener listener;
    public boolean editMode = false;
    public boolean showFilesOnly = false;

    public FileAdapter(Context context, List<FileInfo> files, FileOperateListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        visibleFiles = files;
        allFiles = files;
        this.listener = listener;
    }

    public int getAllNum() {
        return visibleFiles.size();
    }

    /**
     * Equals the directory count only while visibleFiles holds the filtered copy, e.g. 10 entries
     * with 3 folders gives 10 - 7 = 3; unfiltered, both lists are the same object and the result
     * is 0.
     */
    public int getDirCount() {
        return allFiles != null ? allFiles.size() - visibleFiles.size() : 0;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Does not notify the adapter, so rows refresh only after a later notify call; turning
     * filtering off swaps allFiles back in.
     */
    public void setShowFilesOnly(boolean showFilesOnly) {
        this.showFilesOnly = showFilesOnly;
        visibleFiles = filterFiles(visibleFiles);
    }

    /**
     * When filtering, returns a new list of non-directories; otherwise it ignores src and returns
     * the allFiles reference itself.
     */
    public final List<FileInfo> filterFiles(List<FileInfo> src) {
        if (showFilesOnly) {
            List<FileInfo> files = new ArrayList<>();
            for (FileInfo file : src) {
                if (!file.isDir) {
                    files.add(file);
                }
            }
            return files;
        } else {
            return allFiles;
        }
    }

    @Override
    public int getItemCount() {
        return visibleFiles != null ? visibleFiles.size() : 0;
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        FileInfo fileInfo = visibleFiles.get(position);
        holder.nameView.setText(fileInfo.fileName);
        // Visibility is set on every bind because holders are recycled; a folder row reusing a
        // file row would otherwise keep the old size and checkbox.
        if (fileInfo.isDir) {
            holder.sizeView.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.GONE);
        } else {
            holder.sizeView.setVisibility(View.VISIBLE);
            holder.sizeView.setText(FileUtils.formatFileSize(fileInfo.fileSize));
            // The checked state is set even while the box is hidden, so it is already correct when
            // edit mode shows it.
            holder.checkBox.setChecked(fileInfo.isChecked);
            if (editMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
        }
        setFileIcon(holder.iconView, fileInfo);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox is toggled first and its new state copied into the model, so the
                // listener below sees the updated isChecked.
                if (editMode && !fileInfo.isDir) {
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                    fileInfo.isChecked = holder.checkBox.isChecked();
                } else if (editMode && fileInfo.isDir) {
                    Log.d(ADAPTER_LOG_TAG, "onClick click dir on edit mode.");
                }
                // Called without a null check, so a listener must be passed to the constructor.
                listener.onClick(fileInfo, editMode);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Unlike a click, the listener runs before the toggle and sees the previous
                // isChecked value.
                listener.onLongClick(fileInfo);
                if (editMode && !fileInfo.isDir) {
                    Log.d(ADAPTER_LOG_TAG, "onLongClick click file isChecked: " + holder.checkBox.isChecked());
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                    fileInfo.isChecked = holder.checkBox.isChecked();
                } else if (editMode && fileInfo.isDir) {
                    Log.d(ADAPTER_LOG_TAG, "onLongClick click dir on edit mode.");
                }
                // Returning true consumes the long press, so the click listener does not also fire
                // for the same gesture.
                return true;
            }
        });
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_file, parent, false);
        return new FileViewHolder(view);
    }

    /**
     * Non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView, sizeView;
        public CheckBox checkBox;

        public FileViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.ivImg);
            nameView = itemView.findViewById(R.id.tvName);
            sizeView = itemView.findViewById(R.id.tvSize);
            checkBox = itemView.findViewById(R.id.cbSelect);
        }
    }

    public final void setFileIcon(ImageView imageView, FileInfo fileInfo) {
        int resId;
        if (fileInfo.isDir) {
            resId = R.drawable.folder_icon;
        } else {
            // The extension includes the dot and is matched case-insensitively, e.g. "song.MP3"
            // gives ".MP3" and the music icon, and "a.tar.gz" gives ".gz".
            String extension = "";
            try {
                // With no dot, lastIndexOf returns -1 and substring throws, which leaves the
                // extension empty so the row falls through to the generic icon.
                extension = fileInfo.fileName.substring(fileInfo.fileName.lastIndexOf("."));
            } catch (IndexOutOfBoundsException e) {
                //文件名没有后缀则不处理
            }
            if (extension.equalsIgnoreCase(".mp3") || extension.equalsIgnoreCase(".m4a")) {
                resId = R.drawable.music_icon;
            } else if (extension.equalsIgnoreCase(".jpeg") || extension.equalsIgnoreCase(".jpg")
                    || extension.equalsIgnoreCase(".png") || extension.equalsIgnoreCase(".gif")
                    || extension.equalsIgnoreCase(".tiff")) {
                // Image and video rows return early because Glide fills the view and uses the type
                // icon as both placeholder and error image; only the other branches reach
                // setImageResource.
                Glide.with(context).load(fileInfo.filePath).centerCrop()
                        .placeholder(R.drawable.picture_icon).error(R.drawable.picture_icon).into(imageView);
                return;
            } else if (extension.equalsIgnoreCase(".m4v") || extension.equalsIgnoreCase(".3gp")
                    || extension.equalsIgnoreCase(".wmv") || extension.equalsIgnoreCase(".mp4")
                    || extension.equalsIgnoreCase(".ogg") || extension.equalsIgnoreCase(".wav")) {
                Glide.with(context).load(fileInfo.filePath).centerCrop()
                        .placeholder(R.drawable.video_icon).error(R.drawable.video_icon).into(imageView);
                return;
            } else if (extension.equalsIgnoreCase(".zip") || extension.equalsIgnoreCase(".gzip")
                    || extension.equalsIgnoreCase(".gz")) {
                resId = R.drawable.archive_icon;
            } else if (extension.equalsIgnoreCase(".apk")) {
                resId = R.drawable.apk_icon;
            } else if (extension.equalsIgnoreCase(".txt") || extension.equalsIgnoreCase(".html")
                    || extension.equalsIgnoreCase(".htm")) {
                resId = R.drawable.document_icon;
            } else {
                resId = R.drawable.other_icon;
            }
        }
        imageView.setImageResource(resId);
    }

    public void resetCheckState() {
        for (FileInfo fileInfo : visibleFiles) {
            fileInfo.isChecked = false;
        }
    }

    /**
     * Selects every file and clears folders, so folders never count as selected; like
     * resetCheckState it does not refresh the rows.
     */
    public void setCheckState() {
        for (FileInfo fileInfo : visibleFiles) {
            fileInfo.isChecked = !fileInfo.isDir;
        }
    }

    /**
     * Selections are cleared both on entering and on leaving edit mode, and the full rebind makes
     * every checkbox show or hide.
     */
    public void enterEditMode(boolean isEditMode) {
        editMode = isEditMode;
        resetCheckState();
        notifyDataSetChanged();
        Log.d(ADAPTER_LOG_TAG, "enterEditMode isEditMode: " + isEditMode);
    }

    /**
     * Counts only entries in visibleFiles, so checked items hidden by filtering are not included.
     */
    public int getSelectedNum() {
        int num = 0;
        for (FileInfo fileInfo : visibleFiles) {
            if (fileInfo.isChecked) {
                num++;
            }
        }
        return num;
    }

    public List<FileInfo> getAllCheckedFiles() {
        List<FileInfo> files = new ArrayList<>();
        for (FileInfo fileInfo : visibleFiles) {
            if (fileInfo.isChecked) {
                files.add(fileInfo);
            }
        }
        return files;
    }

    /**
     * item事件的回调接口
     */
    public interface FileOperateListener {
        /**
         * @param fileInfo   被点击的文件Item所在FileInfo对象
         * @param editMode   true:编辑模式 false:非编辑模式
         */
        public void onClick(FileInfo fileInfo, boolean editMode);

        public void onLongClick(FileInfo fileInfo);
    }
}
