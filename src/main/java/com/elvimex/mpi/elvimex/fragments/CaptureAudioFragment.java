/*
 * Records microphone audio into files in the app's external AUDIO folder, lists those files newest
 * first, and plays a chosen one while a waveform visualizer draws its output. The host activity
 * calls startAudioRecording and later stopAudioRecording. stopAudioRecording releases the recorder
 * after 500 ms, can save a database entry and can open the naming dialog, after which
 * renameMediaFile renames the last recorded file. The host must implement ICaptureMediaListener
 * and IMediaRecording, which receive playback events and a busy flag raised for each recording.
 * Views are looked up in the host activity's layout rather than the fragment's own view. Static
 * fields of CaptureMediaPagerFragment decide whether the list is rebuilt from disk or kept in
 * memory for a repair order.
 */
package com.elvimex.mpi.elvimex.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldario.a35logger.logging.A35Log;
import com.elvimex.mpi.elvimex.R;
import com.elvimex.mpi.elvimex.activities.CaptureMediaActivity;
import com.elvimex.mpi.elvimex.adapters.LatestAudioAdapter;
import com.elvimex.mpi.elvimex.apis.utils.HTTPHelper;
import com.elvimex.mpi.elvimex.data.datacontext.MediaDataContext;
import com.elvimex.mpi.elvimex.interfaces.ICaptureMediaListener;
import com.elvimex.mpi.elvimex.interfaces.IMediaRecording;
import com.elvimex.mpi.elvimex.models.MediaModel;
import com.elvimex.mpi.elvimex.utils.DrawableUtil;
import com.elvimex.mpi.elvimex.utils.FileNameUtil;
import com.elvimex.mpi.elvimex.utils.FileUtil;
import com.elvimex.mpi.elvimex.utils.MediaHelper;
import com.elvimex.mpi.elvimex.utils.TimeUtil;
import com.elvimex.mpi.elvimex.views.VisualizerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Implements the adapter's click callback so tapping a row plays that row's file through
 * onItemClick.
 */
public class CaptureAudioFragment extends Fragment implements LatestAudioAdapter.OnItemClickListener {
    /**
     * Resolves to "ap_CaptureAudioFragment", the tag used for every log line here.
     */
    public static final String TAG = "ap_" + CaptureAudioFragment.class.getSimpleName();
    /** references to UI components **/
    private RecyclerView rcvLatestAudios;
    private ImageView btnPlay;
    private ImageButton btnRecordAudio;
    private VisualizerView audioVisualizerView;
    private ImageView imgVoiceMedia;

    /** references of Media variables **/
    private MediaRecorder mMediaRecorder;
    private MediaPlayer mMediaPlayer;
    private Visualizer mVisualizer;
    /**
     * Formatted end time of the last recording, filled by recordAudioTimeAndDuration and passed to
     * the naming dialog.
     */
    private String mRecordingTime;
    private String mRecordingDuration;

    /** reference to get metadata of media file **/
    private MediaMetadataRetriever mMediaMetadataRetriever;
    /**
     * Rows the adapter shows; refreshList replaces it from disk outside repair-order mode,
     * otherwise entries are only added, renamed or removed in place.
     */
    private ArrayList<MediaModel> mDisplayedAudiosList;

    /** references for interfaces to parent activity **/
    private ICaptureMediaListener mICaptureMediaListener;
    private IMediaRecording mIMediaRecording;

    /** references to adapter objects to populate UI **/
    private LatestAudioAdapter mLatestAudioAdapter;

    /** variable to store auto generated name of audio file **/
    private String mFileName;

    /** references to timestamps of audio recording **/
    private long startRecordingTimeInMs = 0;
    /**
     * Set when the delayed stop block runs; the duration is this minus startRecordingTimeInMs,
     * which is set only after the recorder's start() returns.
     */
    private long endRecordingTimeInMs = 0;

    /** references to UI dimensions **/
    private static final float ACTIVE_LAYOUT_ALPHA = 1.0f;
    /**
     * Paired alpha levels for the record button; playback completion sets it back to the active
     * level.
     */
    private static final float DISABLED_LAYOUT_ALPHA = 0.5f;


    //region Getters and Setters
    private ICaptureMediaListener getICaptureMediaListener(Activity hostActivity)
    {
        // The host is cast once and cached; a host that does not implement the interface makes the
        // cast throw ClassCastException.
        if (mICaptureMediaListener == null)
        {
            mICaptureMediaListener = (ICaptureMediaListener)hostActivity;
        }
        return mICaptureMediaListener;
    }

    private IMediaRecording getIMediaRecording(Activity hostActivity)
    {
        // When detached, a do-nothing implementation is returned so the busy-flag calls in the
        // delayed stop block cannot fail on a null host; it is not cached, so the real host is
        // still cast after reattaching.
        if (hostActivity == null)
        {
            return new IMediaRecording() {
                @Override
                public void setIsBusy(boolean isEnabled) {}

                @Override
                public boolean getIsBusy() {
                    return false;
                }
            };
        }

        if (mIMediaRecording == null)
        {
            mIMediaRecording = (IMediaRecording)hostActivity;
        }
        return mIMediaRecording;
    }

    private MediaPlayer getMediaPlayer()
    {
        // Created on demand and nulled by releaseMediaPlayer, so each playback starts from a new
        // player in its idle state, as setDataSource requires.
        if (mMediaPlayer == null)
        {
            mMediaPlayer = new MediaPlayer();
        }
        return mMediaPlayer;
    }

    private MediaRecorder getMediaRecorder()
    {
        // Created lazily and nulled by releaseMediaRecorder, so every recording gets a fresh
        // instance, and stopAudioRecording treats a non-null field as a recording still in
        // progress.
        if (mMediaRecorder == null)
        {
            mMediaRecorder = new MediaRecorder();
        }
        return mMediaRecorder;
    }

    private LatestAudioAdapter getLatestAudioListAdapter()
    {
        if (mLatestAudioAdapter == null)
        {
            // Built once around the current displayed list with this fragment as click listener;
            // later lists reach it through swapList.
            mLatestAudioAdapter = new LatestAudioAdapter(getActivity(), getDisplayedAudiosList(), this);
        }
        return mLatestAudioAdapter;
    }

    public ArrayList<MediaModel> getDisplayedAudiosList()
    {
        if (mDisplayedAudiosList == null)
        {
            mDisplayedAudiosList = new ArrayList<>();
        }
        return mDisplayedAudiosList;
    }

    private MediaMetadataRetriever getMediaMetadataRetriever()
    {
        if (mMediaMetadataRetriever == null)
        {
            mMediaMetadataRetriever = new MediaMetadataRetriever();
        }
        return mMediaMetadataRetriever;
    }

    /**
     * Like the other view setters below, looks the view up in the host activity if syncUI has not
     * bound it yet, and silently does nothing when the fragment is detached or the id is not
     * found.
     */
    private void setAudioVisualizerVisibility(int visibility)
    {
        Activity hostActivity = getActivity();
        if (hostActivity == null)
        {
            return;
        }
        if (audioVisualizerView == null)
        {
            audioVisualizerView = hostActivity.findViewById(R.id.audioVisualizerView);
        }
        if (audioVisualizerView != null)
        {
            audioVisualizerView.setVisibility(visibility);
        }
    }

    private void setImgVoiceMediaVisibility(int visibility)
    {
        Activity hostActivity = getActivity();
        if (hostActivity == null)
        {
            return;
        }
        if (imgVoiceMedia == null)
        {
            imgVoiceMedia = hostActivity.findViewById(R.id.imgVoiceMedia);
        }
        if (imgVoiceMedia != null)
        {
            imgVoiceMedia.setVisibility(visibility);
        }
    }

    public void setBtnPlayVisibility(int visibility)
    {
        Activity hostActivity = getActivity();
        if (hostActivity == null)
        {
            return;
        }
        if (btnPlay == null)
        {
            btnPlay = (ImageButton) hostActivity.findViewById(R.id.btnPlay);
        }
        if (btnPlay != null)
        {
            btnPlay.setVisibility(visibility);
        }
    }

    private void setBtnPlayDrawable(int drawableResId)
    {
        Activity hostActivity = getActivity();
        if (hostActivity == null)
        {
            return;
        }
        if (btnPlay == null)
        {
            btnPlay = (ImageButton) hostActivity.findViewById(R.id.btnPlay);
        }
        if (btnPlay != null)
        {
            btnPlay.setBackground(DrawableUtil.getDrawableUsingResourceId(hostActivity, drawableResId));
        }
    }

    private void setBtnRecordAudioVisibility(int visibility)
    {
        Activity hostActivity = getActivity();
        if (hostActivity == null)
        {
            return;
        }
        if (btnRecordAudio == null)
        {
            btnRecordAudio = hostActivity.findViewById(R.id.btnRecordAudio);
        }
        if (btnRecordAudio != null)
        {
            btnRecordAudio.setVisibility(visibility);
        }
    }

    private void setBtnRecordAudioAlpha(float alpha)
    {
        Activity hostActivity = getActivity();
        if (hostActivity == null)
        {
            return;
        }
        if (btnRecordAudio == null)
        {
            btnRecordAudio = hostActivity.findViewById(R.id.btnRecordAudio);
        }
        if (btnRecordAudio != null)
        {
            btnRecordAudio.setAlpha(alpha);
        }
    }
    //endregion

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        A35Log.d(TAG, "onCreate");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Binds views and attaches the adapter before refreshList reloads the data; the play
        // button is decided last because it depends on the refreshed list's size.
        syncUI();
        refreshList();
        updatePlayButtonVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops and frees any playback, and hides the visualizer, whenever the fragment leaves the
        // foreground.
        releaseMediaPlayer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_capture_audio, container, false);
    }

    //region Public Methods to manage audio capture/play
    /*************************************************
     * METHOD to start audio recording
     *************************************************/
    public void startAudioRecording()
    {
        Activity hostActivity = getActivity();
        if (hostActivity == null)
        {
            A35Log.e(TAG, "getActivity() = null");
            return;
        }

        setImgVoiceMediaVisibility(View.GONE);
        MediaRecorder mediaRecorder = getMediaRecorder();
        // Without a microphone nothing is recorded and mFileName keeps its previous value, yet the
        // busy flag below is still raised and later cleared by stopAudioRecording.
        if(hostActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE)){
            mFileName = getAudioDirectory().getAbsolutePath() + FileNameUtil.generateAudioFileName();
            // MediaRecorder must be configured in this order, source, output format, encoder,
            // output file, and then prepared before start.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(mFileName);
            try {
                mediaRecorder.prepare();
                mediaRecorder.start();
                // Captured only after start() succeeds; if prepare throws IOException nothing is
                // started and the old value is kept.
                startRecordingTimeInMs = Calendar.getInstance().getTimeInMillis();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        getIMediaRecording(getActivity()).setIsBusy(true);
    }

    /*************************************************
     * METHOD to stop audio recording
     *************************************************/
    public void stopAudioRecording(boolean showLeavingDialog, boolean addNewMedia, boolean discardRecording)
    {
        // Discarding takes precedence over adding. Only a recording still in progress (its
        // recorder not yet released) is discarded: mFileName still names the last finished one,
        // which is kept. The file is deleted, but any list entry stays until the next refreshList
        // rebuilds the list from disk.
        if (discardRecording && mFileName != null && mMediaRecorder != null)
        {
            deleteLocalFile(mFileName);
        }
        else if (addNewMedia && CaptureMediaPagerFragment.isAddingNewMediaToRepairOrder)
        {
            // The capture is counted whenever this branch runs, but a database row and list entry
            // are made only when a file name exists.
            CaptureMediaActivity.numCapturedItems++;
            if (mFileName != null)
            {
                saveNewAudioMediaToLocalDatabase();
            }
        }
        // release the recorder and update the UI after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the looper of the thread that called stopAudioRecording, since the
                // no-argument Handler binds to it; stopping the recorder here is what finishes the
                // file.
                releaseMediaRecorder();
                // Duration runs from start() to when this delayed block runs, so it includes the
                // 500 ms wait. For example, a start at 10,000 ms, a stop requested at 14,000 and
                // this block at 14,500 give 4,500 ms, formatted as "00:04".
                recordAudioTimeAndDuration();

                if (showLeavingDialog) {
                    // Relies on recordAudioTimeAndDuration having just set mRecordingTime; the
                    // dialog receives the bare file name of the last recording.
                    showMediaNameDialog(new File(mFileName).getName(), mRecordingTime);
                }

                refreshList();
                updatePlayButtonVisibility();
                showRecordingVisualizer(false);
                getIMediaRecording(getActivity()).setIsBusy(false);
            }
        }, 500L);
    }

    /*************************************************
     * METHOD to start media player
     *************************************************/
    public void startMediaPlayer(final String filePath)
    {
        // The literal path "unknown" is treated as no file, and nothing plays.
        if(filePath.equals("unknown")) return;

        setImgVoiceMediaVisibility(View.GONE);
        setAudioVisualizerVisibility(View.VISIBLE);

        // Fetching the player first matters: setupVisualizerFxAndUIForMediaPlayer reads
        // mMediaPlayer's audio session id directly from the field.
        final MediaPlayer mediaPlayer = getMediaPlayer();

        /** configure audio stream and visualizer **/
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        setupVisualizerFxAndUIForMediaPlayer();
        mVisualizer.setEnabled(true);

        try {
            /** configure mediaplayer data source and listen to onComplete event **/
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            mediaPlayer.setLooping(false);
            mediaPlayer.start(); // start player
            // On completion the listener restores the idle UI, tells the host playback ended, and
            // frees the player and visualizer.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    setAudioVisualizerVisibility(View.GONE);
                    setImgVoiceMediaVisibility(View.VISIBLE);
                    setBtnPlayDrawable(R.drawable.ic_ap_media_play);
                    setBtnRecordAudioAlpha(ACTIVE_LAYOUT_ALPHA);
                    btnRecordAudio.setEnabled(true);
                    setBtnPlayVisibility(View.VISIBLE);
                    setBtnRecordAudioVisibility(View.VISIBLE);
                    getICaptureMediaListener(getActivity()).onAudioPlaybackCompleted();
                    releaseMediaPlayer();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // On an unreadable source the player is released at once, leaving mMediaPlayer null,
            // which onItemClick checks before reporting a start.
            releaseMediaPlayer();
        }
    }

    /*************************************************
     * METHOD to release media player resources
     *************************************************/
    public void releaseMediaPlayer()
    {
        setAudioVisualizerVisibility(View.GONE);
        setImgVoiceMediaVisibility(View.VISIBLE);
        if (mMediaPlayer != null)
        {
            // The visualizer is tied to this player's audio session, so it is disabled and
            // released together with it.
            mVisualizer.setEnabled(false);
            mVisualizer.release();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /*************************************************
     * METHOD to rename audio file on disk
     *************************************************/
    public void renameMediaFile(String newFileName)
    {
        File file;
        // mFileName names the last recording made here, so only that file can be renamed; its old
        // path is kept to find the database row.
        String oldFilePath = mFileName;
        MediaModel renamedMedia = null;
        // For example, "memo" becomes "memo.m4a".
        newFileName = newFileName.concat(".m4a");

        file = FileUtil.renameFileName(getAudioDirectory(), new File(mFileName).getName(), newFileName);

        // Entries are matched by full path, and only the first match is updated, with both its
        // local path and media URL set to the renamed file.
        for (MediaModel audio : mDisplayedAudiosList)
        {
            if (audio.getAbsoluteLocalPath().equals(mFileName))
            {
                audio.setAbsoluteLocalPath(file.getAbsolutePath());
                audio.setMediaUrl(file.getAbsolutePath());
                renamedMedia = audio;
                break;
            }
        }

        // In repair-order mode the database row, found by the old path, is rewritten and
        // refreshList re-swaps the in-memory list; otherwise the adapter is only told the data
        // changed.
        if (CaptureMediaPagerFragment.isAddingNewMediaToRepairOrder && renamedMedia != null)
        {
            MediaDataContext.updateMediaWithFilePath(renamedMedia, oldFilePath, getContext());
            refreshList();
        }
        else
        {
            getLatestAudioListAdapter().notifyDataSetChanged();
        }
    }

    /*************************************************
     * METHOD to remove a deleted audio file from the displayed list
     *************************************************/
    public void removeDeletedLocalFile(MediaModel deletedMedia)
    {
        MediaModel mediaToRemove = null;
        // Matches by absolute path, so the caller's model need not be the same object as the
        // displayed one.
        for (MediaModel audio : getDisplayedAudiosList())
        {
            if (audio.getAbsoluteLocalPath().equals(deletedMedia.getAbsoluteLocalPath()))
            {
                mediaToRemove = audio;
                break;
            }
        }

        if (mediaToRemove != null)
        {
            final MediaModel finalRemoveModel = mediaToRemove;
            // List and adapter are changed only on the UI thread, so this may be called from a
            // background thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getDisplayedAudiosList().remove(finalRemoveModel);
                    getLatestAudioListAdapter().notifyDataSetChanged();
                }
            });
        }
    }

    /*************************************************
     * METHOD to bind UI components and list adapter
     *************************************************/
    public void syncUI()
    {
        Activity hostActivity = getActivity();
        if (hostActivity == null)
        {
            A35Log.e(TAG, "getActivity() = null");
            return;
        }
        // Views are found in the host activity's layout, so the fragment's layout must already be
        // attached, which is why this runs from onResume.
        rcvLatestAudios = (RecyclerView) hostActivity.findViewById(R.id.rcvViewLatestAudio);
        btnPlay = (ImageButton) hostActivity.findViewById(R.id.btnPlay);
        btnRecordAudio = (ImageButton) hostActivity.findViewById(R.id.btnRecordAudio);
        audioVisualizerView = (VisualizerView) hostActivity.findViewById(R.id.audioVisualizerView);
        imgVoiceMedia = (ImageView) hostActivity.findViewById(R.id.imgVoiceMedia);
        // A new layout manager is set on each call, while the same cached adapter is attached
        // again.
        rcvLatestAudios.setLayoutManager(new LinearLayoutManager(hostActivity));
        rcvLatestAudios.setAdapter(getLatestAudioListAdapter());
    }

    /*************************************************
     * METHOD to refresh list of audio files displayed
     *************************************************/
    public void refreshList()
    {
        Activity hostActivity = getActivity();
        if (hostActivity == null)
        {
            return;
        }
        // In repair-order mode the list is not reread from disk, so entries added by
        // saveNewAudioMediaToLocalDatabase survive; otherwise the folder is scanned and sorted
        // newest first.
        if(CaptureMediaPagerFragment.isAddingNewMediaToRepairOrder == false)
        {
            mDisplayedAudiosList = getAllLocalAppAudioFiles();
            sortByDateLocalFileCreated();
        }
        // getAllLocalAppAudioFiles returns null when it had to create the folder, and then the
        // adapter keeps its old list.
        if(mDisplayedAudiosList != null)
        {
            getLatestAudioListAdapter().swapList(mDisplayedAudiosList);
        }
    }

    private void sortByDateLocalFileCreated()
    {
        if (mDisplayedAudiosList == null)
        {
            return;
        }
        Collections.sort(mDisplayedAudiosList, new Comparator<MediaModel>() {
            @Override
            public int compare(MediaModel o1, MediaModel o2) {
                // Entries lacking a date compare as equal to anything; with dates 100 and 200 the
                // 200 entry sorts first, giving newest first.
                if (o1.getDateLocalFileCreated() == null || o2.getDateLocalFileCreated() == null) {
                    return 0;
                }
                return o2.getDateLocalFileCreated().compareTo(o1.getDateLocalFileCreated());
            }
        });
    }

    private void saveNewAudioMediaToLocalDatabase()
    {
        MediaModel audioFile = new MediaModel();

        // The entry mirrors a freshly scanned file: path used as URL, flagged new and syncing, id
        // -1, and dated by the file's last-modified time.
        audioFile.setMediaTypeId(HTTPHelper.MEDIA_TYPE.AUDIO);
        audioFile.setUrlIsFilePath(true);
        audioFile.setAbsoluteLocalPath(mFileName);
        audioFile.setMediaUrl(mFileName);
        audioFile.setIsSyncing(true);
        audioFile.setIsNewMedia(true);
        audioFile.setDateLocalFileCreated(new File(mFileName).lastModified());
        if(CaptureMediaPagerFragment.repairOrderId != null)
        {
            audioFile.setRepairOrderId(CaptureMediaPagerFragment.repairOrderId);
        }
        audioFile.setId(-1);

        // Inserted at the head so the newest recording appears first, matching the sort used for
        // scanned lists.
        getDisplayedAudiosList().add(0, audioFile);
        MediaDataContext.insertAudioMedia(getContext(), true, audioFile);
    }

    /*************************************************
     * METHOD to delete audio file on disk
     *************************************************/
    private boolean deleteLocalFile(String filePath)
    {
        return new File(filePath).delete();
    }

    /*************************************************
     * METHOD to show audio visualizer for recording
     *************************************************/
    private void showRecordingVisualizer(boolean show)
    {
        if(show)
        {
            setImgVoiceMediaVisibility(View.GONE);
            setAudioVisualizerVisibility(View.VISIBLE);
        }
        else
        {
            setImgVoiceMediaVisibility(View.VISIBLE);
            setAudioVisualizerVisibility(View.GONE);
        }
    }

    /*************************************************
     * METHOD to release media recorder resources
     *************************************************/
    public void releaseMediaRecorder()
    {
        if (mMediaRecorder != null)
        {
            try {
                // stop() throws a RuntimeException when the recorder never started or captured no
                // data; it is caught so reset and release still run.
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                A35Log.e(TAG, "MediaRecorder stop failed: " + e.getMessage());
            }
            mMediaRecorder.reset();
            mMediaRecorder.release();
            // Nulling the field lets getMediaRecorder build a new recorder and tells
            // stopAudioRecording no recording is active.
            mMediaRecorder = null;
        }
    }

    /*************************************************
     * METHOD to record audio date/time stamp and duration
     *************************************************/
    private void recordAudioTimeAndDuration()
    {
        endRecordingTimeInMs = Calendar.getInstance().getTimeInMillis();
        // The time text uses a two-digit month, day and year and a 12-hour clock with AM/PM, taken
        // from the end time rather than the start.
        mRecordingTime = TimeUtil.getFormattedTimeString("MM/dd/yy @ hh:mm a", new Date(endRecordingTimeInMs));
        mRecordingDuration = TimeUtil.getFormatedTimeInMinutesAndSecondsGrid(endRecordingTimeInMs - startRecordingTimeInMs);
    }

    /*************************************************
     * METHOD to get Auto-Point Audio Folder
     *************************************************/
    private File getAudioDirectory()
    {
        // Uses the app's external files folder named AUDIO, the same one getAllLocalAppAudioFiles
        // scans, creating it with mkdir if missing.
        File audioDir = getActivity().getExternalFilesDir("AUDIO");
        if(!audioDir.exists()){
            audioDir.mkdir();
        }

        return audioDir;
    }

    /*************************************************
     * METHOD to set Audio Visualizer properties
     *************************************************/
    private void setupVisualizerFxAndUIForMediaPlayer()
    {
        mVisualizer = new Visualizer(mMediaPlayer.getAudioSessionId());

        // Uses the largest capture size the device allows and half the maximum capture rate; the
        // two flags request waveform data only, no FFT.
        mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                // Each waveform block is handed straight to the custom view to redraw.
                audioVisualizerView.updateVisualizer(bytes);
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {

            }
        }, Visualizer.getMaxCaptureRate() / 2, true, false);
    }

    /*******************************************
     * METHOD to build pop up dialog for new recording
     *******************************************/
    private void showMediaNameDialog(String mediaName, String mediaTime){
        // Drops the last four characters, the extension; for example "clip.m4a" becomes "clip",
        // and renameMediaFile adds ".m4a" back.
        String tempFileName = mediaName.substring(0, mediaName.length() - 4);
        MediaNameDialogFragment dialog = MediaNameDialogFragment.newInstance(tempFileName, mediaTime);
        // Not cancelable, so a back press or an outside tap does not dismiss the dialog.
        dialog.setCancelable(false);
        dialog.show(getFragmentManager(),MediaNameDialogFragment.TAG);
    }

    private boolean isMediaSyncing(MediaModel audioFile, ArrayList<MediaModel> localMediaFiles)
    {
        for (MediaModel anAudioFile : localMediaFiles)
        {
            // Null paths in the upload list are skipped; on a match the upload row's local
            // database id is copied onto the scanned model as a side effect of the check.
            if (anAudioFile.getAbsoluteLocalPath() != null && anAudioFile.getAbsoluteLocalPath().equals(audioFile.getAbsoluteLocalPath()))
            {
                // this is a sync target
                audioFile.setLocalDatabaseId(anAudioFile.getLocalDatabaseId());
                return true;
            }
        }
        return false;
    }

    /*************************************************
     * METHOD to populate list with local audios
     *************************************************/
    public ArrayList<MediaModel> getAllLocalAppAudioFiles()
    {
        // Upload targets come from the local database and are compared by path to mark which
        // scanned files are already syncing.
        ArrayList<MediaModel> uploadTargets = MediaDataContext.getAllAudiosForUpload(getActivity());
        File directory = getActivity().getExternalFilesDir("AUDIO");
        ArrayList<MediaModel> audios = null;
        File[] files;

        // When the folder has to be created, the method returns null instead of an empty list.
        if(!directory.exists()){
            directory.mkdir();
        }
        else {
            files = directory.listFiles();
            audios = new ArrayList<>();

            for (int index = 0; index < files.length; index++) {
                File aFile = files[index];
                int mediaType = MediaHelper.getMediaTypeForFile(aFile);
                // Only files for which MediaHelper reports type 3 are listed; other files in the
                // folder are ignored.
                if(mediaType == 3)
                {
                    MediaModel localAudioFile = new MediaModel();
                    localAudioFile.setMediaTypeId(mediaType);
                    localAudioFile.setUrlIsFilePath(true);
                    localAudioFile.setAbsoluteLocalPath(aFile.getAbsolutePath());
                    localAudioFile.setMediaUrl(aFile.getAbsolutePath());
                    localAudioFile.setIsSyncing(isMediaSyncing(localAudioFile, uploadTargets));
                    // A file is either syncing, because it is in the upload list, or new, never
                    // both.
                    localAudioFile.setIsNewMedia(!localAudioFile.getIsSyncing());
                    localAudioFile.setDateLocalFileCreated(aFile.lastModified());
                    localAudioFile.setId(-1);
                    audios.add(localAudioFile);
                }
            }
        }

        return audios;
    }

    private void updatePlayButtonVisibility()
    {
        // The button shows only when loginSelection equals MP2 ignoring case, the pager is on page
        // 0 and at least one recording is listed; for example MP2 on page 1 hides it.
        boolean restrictViewByMode =  (CaptureMediaPagerFragment.loginSelection.equalsIgnoreCase("MP2") && CaptureMediaPagerFragment.currentPagePosition == 0);

        if (restrictViewByMode && getDisplayedAudiosList().size() > 0)
        {
            setBtnPlayVisibility(View.VISIBLE);
        }
        else
        {
            setBtnPlayVisibility(View.GONE);
        }
    }
    //endregion

    //region Callbacks for user interactions
    @Override
    public void onItemClick(View view, int index) {
        // Any current playback and its visualizer are freed first, so the new file gets a fresh
        // player.
        releaseMediaPlayer();
        MediaModel audioFile = getDisplayedAudiosList().get(index);
        // New media plays from its URL, other entries from their local path; entries built here
        // set both to the same file path.
        String audioFilePath = audioFile.getIsNewMedia() == true ? audioFile.getMediaUrl() : audioFile.getAbsoluteLocalPath();

        if(audioFilePath != null)
        {
            startMediaPlayer(audioFilePath);
            // A null player here means startMediaPlayer failed or returned early, so the host
            // hears of a start only when playback began.
            if (mMediaPlayer != null)
            {
                getICaptureMediaListener(getActivity()).onMediaPlayerStarted(audioFilePath);
            }
        }
    }
    //endregion
}
