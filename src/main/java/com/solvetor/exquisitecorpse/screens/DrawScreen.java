/*
 * Hosts one part of a multi-part drawing. It builds the canvas, control panel, header and
 * share/layer buttons, loads the part's saved bytes from local storage and, when the part extends
 * an earlier one, fetches that parent drawing locally or from the web service. Edits are written
 * to a local .eci file and a PNG thumbnail when the screen pauses, hides, is disposed or returns
 * to the menu. The share button uploads the bytes, then either shares a link or, for the last
 * part, opens the gallery. Canvas enablement acts as the read-only state, and update() mirrors it
 * onto the panel and layer button while starting queued tutorials one at a time.
 */
package com.solvetor.exquisitecorpse.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Queue;
import com.badlogic.gdx.utils.TimeUtils;
import com.solvetor.backendshared.controls.drawing.DrawingData;
import com.solvetor.backendshared.controls.drawing.DrawingReader;
import com.solvetor.backendshared.controls.drawing.DrawingToByteWriter;
import com.solvetor.backendshared.controls.drawing.ImageVersionException;
import com.solvetor.backendshared.objects.users.exquisitecorpse.DrawingSettings;
import com.solvetor.backendshared.objects.users.exquisitecorpse.ECUser;
import com.solvetor.backendshared.requests.exquisitecorpse.ImageUploadRequest;
import com.solvetor.backendshared.responses.BaseResponse;
import com.solvetor.backendshared.responses.exquisitecorpse.DrawingResponse;
import com.solvetor.exquisitecorpse.ECAssets;
import com.solvetor.exquisitecorpse.ExquisiteCorpseGame;
import com.solvetor.exquisitecorpse.controls.DrawingControlPanel;
import com.solvetor.exquisitecorpse.controls.ECDrawCanvas;
import com.solvetor.exquisitecorpse.controls.ECTutorialDialog;
import com.solvetor.exquisitecorpse.controls.HeaderPanel;
import com.solvetor.exquisitecorpse.controls.OutlineToggleButton;
import com.solvetor.exquisitecorpse.controls.PaletteButton;
import com.solvetor.exquisitecorpse.controls.ShowAdvertsDialog;
import com.solvetor.exquisitecorpse.controls.UploadDrawingDialog;
import com.solvetor.exquisitecorpse.data.LocalData;
import com.solvetor.exquisitecorpse.data.LocalImageData;
import com.solvetor.exquisitecorpse.graphics.Fonts;
import com.solvetor.exquisitecorpse.tutorial.ECTutorialPage;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.controls.base.buttons.ButtonListener;
import com.solvetor.gamebase.controls.base.buttons.TextButton;
import com.solvetor.gamebase.controls.dialogs.Dialog;
import com.solvetor.gamebase.controls.dialogs.DialogListener;
import com.solvetor.gamebase.controls.dialogs.ErrorDialog;
import com.solvetor.gamebase.controls.drawing.DrawCanvas;
import com.solvetor.gamebase.controls.tutorial.Tutorial;
import com.solvetor.gamebase.controls.tutorial.TutorialPage;
import com.solvetor.gamebase.devicespecific.DeviceSpecific;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.game.assets.BaseAssets;
import com.solvetor.gamebase.httpcomms.WebserviceRequest;
import com.solvetor.gamebase.httpcomms.WebserviceResponse;
import com.solvetor.gamebase.localisation.LanguageManager;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.screens.BackgroundScreen;
import com.solvetor.gamebase.settings.CommonSettings;
import com.solvetor.utils.Callback;
import com.solvetor.utils.errorhandling.ErrorHandler;
import com.solvetor.utils.flowcontrol.AtomicIntegerLock;
import com.solvetor.utils.gdx.GdxUtils;
import com.solvetor.utils.gdxjson.JsonManager;
import com.solvetor.utils.gwt.GwtHelper;
import com.solvetor.utils.logging.Logger;
import com.solvetor.utils.security.SecurityUtils;
import com.solvetor.utils.string.StringUtils;

import java.util.HashSet;

public class DrawScreen extends BackgroundScreen
{
    /**
     * Drawings are stored as "./data/images/<id>.eci", e.g. id "abc" gives
     * "./data/images/abc.eci".
     */
    public final static String IMAGE_FOLDER = "./data/images/";
    public final static String IMAGE_FILE_EXTENSION = ".eci";
    /**
     * Thumbnails share the image folder and differ only by the ".png" extension, so "abc" gives
     * "./data/images/abc.png" beside "abc.eci".
     */
    private static final String THUMBNAIL_FOLDER = "./data/images/";

    /**
     * Tutorial scripts, loaded by beginTutorial from the "tutorials/" folder, queued through
     * showTutorial or directly onto tutorialQueue.
     */
    private static final String LAYER_TUTORIAL = "layer.json";
    private static final String PIPETTE_TUTORIAL = "pipette.json";
    private static final String UPLOAD_TUTORIAL = "upload.json";
    private static final String BACK_TUTORIAL = "back.json";
    private static final String UNDO_TUTORIAL = "undo-redo.json";
    private static final String SHARED_REGION_TUTORIAL = "shared-region.json";
    private static final String DRAW_SCREEN_TUTORIAL = "draw-screen.json";
    private static final String EXTEND_REGION_TUTORIAL = "extend-region.json";
    private static final String SHARED_REGION_ERROR_TUTORIAL = "shared-region-error.json";

    public DrawingControlPanel controlPanel;
    private ECDrawCanvas drawCanvas;
    private HeaderPanel headerPanel;
    private DrawingSettings drawingSettings;
    private OutlineToggleButton layerButton;
    private TextButton shareButton;
    /**
     * True from the start of openDrawingToExtend until the parent bytes arrive; while set,
     * setReadOnlyState keeps the canvas disabled.
     */
    private boolean isLoadingParentImage;
    /**
     * Current user, read in setUp; isUploaded and the upload and share paths record per-image
     * state on it.
     */
    private ECUser me;

    /**
     * Tutorial currently or last shown; null until the first one starts. Callbacks advance it when
     * its page id matches the control just used.
     */
    Tutorial<ECTutorialPage> tutorial;
    /**
     * Pending tutorial file names; update() starts the head only when no tutorial is running, so
     * tutorials never overlap.
     */
    private final Queue<String> tutorialQueue = new Queue<>();
    /**
     * Every name ever passed to showTutorial, so each of those tutorials is queued at most once
     * per screen instance.
     */
    private final HashSet<String> tutorialsShown = new HashSet<>();

    /**
     * Used for new drawings and for continuing a saved one; the shared-region tutorial is queued
     * unless this is the final part of the drawing.
     */
    private DrawScreen(DrawingSettings drawingSettings)
    {
        super(ScribbleGame.getGame());
        setUp(drawingSettings);
        if(!drawingSettings.isLastImage())
            showTutorial(SHARED_REGION_TUTORIAL);
    }

    /**
     * Starts a new part that extends someone else's drawing: the new part's id is derived from the
     * parent id, and the parent drawing is then fetched.
     */
    private DrawScreen(String originalEncodedImageId)
    {
        super(ScribbleGame.getGame());
        // Both the parent id and the current user's id are Base64-decoded, combined with
        // SecurityUtils.encryptDecrypt and re-encoded, so each user gets their own child id for
        // the same parent.
        String encodedImageId = StringUtils.encodeBase64(
                SecurityUtils.encryptDecrypt(StringUtils.decodeBase64(originalEncodedImageId), StringUtils.decodeBase64(((ECUser)ExquisiteCorpseGame.getUserManager().getMe()).getId())));
        drawingSettings = new DrawingSettings(encodedImageId);
        setUp(drawingSettings);
        // Uses the original parent id, not the derived one, because the parent drawing is what
        // gets fetched here.
        openDrawingToExtend(originalEncodedImageId);
    }

    @Override
    protected String getScreenName()
    {
        return null;
    }

    public static DrawScreen extendDrawing(String originalEncodedImageId)
    {
        return new DrawScreen(originalEncodedImageId);
    }

    public static DrawScreen continueDrawing(String imageId)
    {
        return new DrawScreen(new DrawingSettings(imageId));
    }

    /**
     * Reads the local .eci file only; returns whatever GwtHelper gives for a missing file, without
     * trying a download.
     */
    public static byte[] loadImageBytes(String imageId)
    {
        return GwtHelper.get().loadBytesFromFile(getImagePath(imageId));
    }

    /**
     * Null drawing data reports a null pixmap to the callback at once instead of rendering;
     * otherwise rendering is delegated to DrawCanvas at the requested height.
     */
    public static void createThumbnail(DrawingData drawingData, final TextureRegion brush, final int thumbnailHeight, final Callback<Pixmap> pixmapCallback)
    {
        if(drawingData != null) {
            DrawCanvas.createDrawingPixmap(drawingData, brush, thumbnailHeight, true, new Callback<Pixmap>() {
                @Override
                public void callback(Pixmap pixmap) {
                    pixmapCallback.callback(pixmap);
                }
            });
        }
        else
        {
            pixmapCallback.callback(null);
        }
    }

    public static FileHandle getThumbnailPngFile(String imageId)
    {
        // HTML5 builds have no local thumbnail file, so callers get null and must handle it.
        if(GdxUtils.isWebGl())
            return null; // no local thumbnail files in HTML5
        return GwtHelper.get().localFile(getThumbnailFilePath(imageId));
    }

    public static String getThumbnailFilePath(String imageId)
    {
        return THUMBNAIL_FOLDER + imageId + ".png";
    }

    /**
     * Builds the same string as getImagePath.
     */
    public static String getImageFilePath(String imageId)
    {
        return IMAGE_FOLDER + imageId + IMAGE_FILE_EXTENSION;
    }

    /**
     * Writes the PNG on a background thread. With a lock, the write happens only if
     * lockBlocking(1000L) succeeds, and the lock is released in a finally block even if writing
     * throws.
     */
    public static void saveThumbnailToPng(final String imageId, final Pixmap thumbnail, final AtomicIntegerLock lock)
    {
        // Returns without writing on WebGL, where getThumbnailPngFile would be null, and for a
        // null pixmap, which happens when the buffer read fails twice.
        if(GdxUtils.isWebGl() || thumbnail == null)
            return;

        GwtHelper.get().runThreaded(new Runnable() {
            @Override
            public void run() {
                if(lock == null)
                    GwtHelper.get().writePNG(getThumbnailPngFile(imageId), thumbnail);
                else {
                    if (lock.lockBlocking(1000L))
                        try {
                            GwtHelper.get().writePNG(getThumbnailPngFile(imageId), thumbnail);
                        } finally {
                            lock.unlock();
                        }
                }
            }
        }, "save-thumbnail", true, false);
    }

    public static String getImagePath(String imageId)
    {
        return IMAGE_FOLDER + imageId + DrawScreen.IMAGE_FILE_EXTENSION;
    }

    /**
     * Runs on a worker thread and reports the bytes through the callback, which may therefore run
     * off the UI thread. An empty id returns without ever calling the callback.
     */
    public static void loadOrDownloadImage(final String imageId, final Callback<byte[]> imageDataCallback)
    {
        if(StringUtils.isNullOrEmpty(imageId))
            return;

        GwtHelper.get().runThreaded(new Runnable() {
            @Override
            public void run() {
                byte[] imageData = GwtHelper.get().loadBytesFromFile(getImagePath(imageId));

                // A compressed local file cannot be used by the web build, so it is deleted and
                // treated as missing, which forces the uncompressed download below.
                if(DrawingReader.isCompressed(imageData) && GdxUtils.isWebGl()) // need to download it again from the web server in the old uncompressed format
                {
                    GwtHelper.get().deleteFile(getImagePath(imageId));
                    imageData = null;
                }

                // A local copy wins; the web service is contacted only when there is no usable
                // file.
                if(imageData != null) {
                    imageDataCallback.callback(imageData);
                    return;
                }

                downloadImageId(imageId, new Callback<DrawingResponse>() {
                    @Override
                    public void callback(DrawingResponse drawingResponse) {
                        if(drawingResponse != null && drawingResponse.getImageData() != null)
                        {
                            imageDataCallback.callback(drawingResponse.getImageData());
                        }
                        else
                        {
                            imageDataCallback.callback(null);
                        }
                    }
                });
            }
        }, "load-image", false, false);
    }

    /**
     * Fetches a drawing by id and caches the bytes at getImagePath before passing the response on.
     * All failures reach the callback as null, but ids that are empty or contain "~" return
     * without any callback.
     */
    public static void downloadImageId(final String imageId, final Callback<DrawingResponse> drawingDataCallback)
    {
        // A "~" in an id marks a deleted image. Debug and desktop builds fail loudly; other builds
        // drop the request on the next line.
        if(imageId.contains("~") && GdxUtils.isDebugOrDesktop())
            throw new RuntimeException("Trying to download a deleted image!");

        if(StringUtils.isNullOrEmpty(imageId) || imageId.contains("~"))
            return;

        final String decompressStr = GdxUtils.isWebGl() ? "&decompress=1" : ""; // web builds get the image uncompressed
        new WebserviceRequest(CommonSettings.getAppEngineURL() + "service/ec/get-image?id=" + imageId + decompressStr).doRequest(new WebserviceResponse() {

            @Override
            public void handleHttpResponse(Data data)
            {
                Logger.log("get-image", "handleHttpResponse");
                DrawingResponse imageDownloadResponse = JsonManager.getObject(data.responseString, DrawingResponse.class);

                // Success path: the bytes are saved locally before the callback, so a later
                // loadOrDownloadImage finds them without a download.
                if(imageDownloadResponse != null && imageDownloadResponse.getImageData() != null) {
                    GwtHelper.get().saveBytesToFile(getImagePath(imageId), imageDownloadResponse.getImageData());
                    drawingDataCallback.callback(imageDownloadResponse);
                }
                else if(imageDownloadResponse == null || imageDownloadResponse.getErrorCode() != ImageUploadRequest.IMAGE_NOT_FOUND)
                    cancelled();
                else // image was not found on server.
                {
                    Logger.log("get-image", "Image not found");
                    // A confirmed missing image is recorded in LocalData's ignore list, then
                    // reported as null like the other failures.
                    LocalData.get().addIgnoreImageId(imageId);
                    drawingDataCallback.callback(null);
                }
            }

            @Override
            public void failed(Throwable t)
            {
                Logger.log("get-image", "failed " + ErrorHandler.getStackTraceStr(t));
                cancelled();
            }

            @Override
            public void cancelled()
            {
                Logger.log("get-image", "cancelled");
                drawingDataCallback.callback(null);
            }
        });
    }

    public static DrawScreen newDrawing(DrawingSettings drawingSettings)
    {
        return new DrawScreen(drawingSettings);
    }

    /**
     * Marks the name as shown when it is queued, not when it is displayed, so calling this again
     * while it is still waiting adds nothing.
     */
    private void showTutorial(String filename)
    {
        if(tutorialsShown.contains(filename))
            return;

        tutorialsShown.add(filename);
        tutorialQueue.addLast(filename);
    }

    /**
     * Order matters: the canvas must exist before the buttons and the control panel that take it,
     * the header before setDrawingPartText sets its title, and me before setReadOnlyState calls
     * isUploaded.
     */
    private void setUp(DrawingSettings drawingSettings)
    {
        me = ExquisiteCorpseGame.getUserManager().getMe();
        
        this.drawingSettings = drawingSettings;
        drawCanvas = new ECDrawCanvas(this, drawingSettings);
        drawCanvas.setBrush(ECAssets.get().softCircle);
        drawCanvas.setBackgroundColour(drawingSettings.getBackgroundColour());
        drawCanvas.setName("drawCanvas");
        addUploadButton();
        addLayerButton();
        headerPanel = new HeaderPanel(this, "", new Callback<HeaderPanel>() {
            @Override
            public void callback(HeaderPanel item) {
                goToMenuScreen();
            }
        });
        controlPanel = new DrawingControlPanel(this, drawCanvas);
        // Applies the picked colour to the canvas, advances the tutorial past a "colour-picker"
        // page, and after more than 5 segments queues the pipette tutorial.
        controlPanel.colourSelectedCallback = new Callback<Color>() {
            @Override
            public void callback(Color item) {
                drawCanvas.selectedColour = item.toFloatBits();
                if(tutorial != null && tutorial.getPageId().equals("colour-picker"))
                    tutorial.nextPage();
                if(drawCanvas.segmentCount() > 5)
                    showTutorial(PIPETTE_TUTORIAL);
            }
        };

        controlPanel.brushSelectedCallback = new Callback<Float>() {
            @Override
            public void callback(Float item) {
                if(tutorial != null && tutorial.getPageId().equals("pencil-picker"))
                    tutorial.nextPage();
            }
        };
        controlPanel.setName("controlPanel");
        drawCanvas.setLineSize(controlPanel.getInitialBrushSize());
        // Asynchronous: the saved bytes are read on a worker thread and applied later, so the
        // read-only state and tutorial below use the settings as they are now.
        loadImage(drawingSettings.getImageId());

        setReadOnlyState();
        setDrawingPartText();
        // The main tutorial is queued only when the canvas is editable, i.e. the part is not
        // uploaded and no parent load is pending.
        if(drawCanvas.isEnabled())
            showTutorial(DRAW_SCREEN_TUTORIAL);
        // Sets the screen clear colour as a packed RGBA integer.
        clearColor.set(0x5554a7ff);
    }

    private void addLayerButton()
    {
        layerButton = new OutlineToggleButton(this);
        layerButton.setName("layerButton");
        // State true selects layer 1 and false selects layer 0; the first click also queues the
        // layer tutorial.
        layerButton.addClickListener(new ButtonListener() {
            @Override
            public boolean clicked(BaseControl control) {
                showTutorial(LAYER_TUTORIAL);
                drawCanvas.setSelectedLayerIndex(layerButton.getState() ? 1 : 0);
                return true;
            }
        });
        layerButton.setState(true);
    }

    /**
     * Sets the header to the localised "Drawing_{0}_of_{1}" text, e.g. part 2 of 3. The background
     * frame buffer is then cleared on a later frame, since paintBackground's dashes and panel fill
     * depend on this index and count.
     */
    private void setDrawingPartText()
    {
        String drawingPartText = LanguageManager.formatString("Drawing_{0}_of_{1}", drawingSettings.getImageIndex(), drawingSettings.getImageCount());
        headerPanel.setTitle(drawingPartText);
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                clearBackgroundFrameBuffer();
            }
        });
    }

    /**
     * Ignored while another tutorial is unfinished. The tutorial field is assigned only when
     * Tutorial.begin reports a non-null tutorial, so a script that fails to load leaves the
     * previous one in place.
     */
    private void beginTutorial(final String tutorialFilename)
    {
        if(tutorial == null || tutorial.isFinished())
            Tutorial.begin(this, null, "tutorials/" + tutorialFilename, ECTutorialPage.class, ECTutorialDialog.class, new Callback<Tutorial<? extends TutorialPage>>() {
                @Override
                public void callback(Tutorial<? extends TutorialPage> aTutorial) {
                    if (aTutorial != null) {
                        tutorial = (Tutorial<ECTutorialPage>) aTutorial;
                        tutorial.finishedCallback = new Callback<Tutorial<ECTutorialPage>>() {
                            @Override
                            public void callback(Tutorial<ECTutorialPage> item) {
                                // nothing for now, just continue the tutorial.
                            }
                        };
                    }
                }
            });
    }

    /**
     * The canvas stays editable only when this part has not been uploaded and no parent drawing is
     * still loading.
     */
    private void setReadOnlyState()
    {
        setReadOnly(isUploaded() || isLoadingParentImage);
    }

    /**
     * Disables the canvas, fetches the parent drawing through loadOrDownloadImage and hands it to
     * the canvas. This is called from the extend constructor and again whenever a loaded drawing
     * names a parent id.
     */
    private void openDrawingToExtend(final String fullEncodedImageId)
    {
        if(StringUtils.isNullOrEmpty(fullEncodedImageId))
            return;

        isLoadingParentImage = true;
        setReadOnlyState();
        loadOrDownloadImage(fullEncodedImageId, new Callback<byte[]>() {
            @Override
            public void callback(byte[] imageBytes)
            {
                isLoadingParentImage = false;
                // No bytes after both the local and web attempts means the part cannot be drawn
                // against its parent, so an error dialog sends the user back to the menu.
                if(imageBytes == null)
                    imageLoadError();
                else {
                    DrawingData parentSegmentDrawingData;
                    try {
                        parentSegmentDrawingData = DrawingReader.getDrawing(imageBytes);
                    }
                    catch (ImageVersionException e)
                    {
                        ECDrawCanvas.showLoadVersionError();
                        return;
                    }
                    setParentSegmentData(parentSegmentDrawingData);

                }
            }
        });
    }

    /**
     * Closing the error dialog always leaves the screen through goToMenuScreen, which also saves
     * any changes.
     */
    private void imageLoadError()
    {
        ErrorDialog.showError(LanguageManager.getString("Download_Error"), LanguageManager.getString("Download_Error_Message"), new DialogListener() {
            @Override
            public boolean closed(Dialog dialog) {
                goToMenuScreen();
                return true;
            }
        });
    }

    /**
     * Clears the loading flag and re-evaluates read-only mode once the parent is on the canvas.
     * The extend-region tutorial is queued only for parts after the first and only when editing is
     * allowed.
     */
    private void setParentSegmentData(DrawingData parentSegmentDrawingData)
    {
        drawCanvas.setParentSegmentData(parentSegmentDrawingData);
        setDrawingPartText();
        isLoadingParentImage = false;
        setReadOnlyState();
        if(drawingSettings.getImageIndex() > 1 && drawCanvas.isEnabled())
            showTutorial(EXTEND_REGION_TUTORIAL);
    }

    private void addUploadButton()
    {
        shareButton = new TextButton(this, Fonts.BLUE_TEXT_BUTTON, ECAssets.get().blueButton, LanguageManager.getString("Share_Your_Drawing"), 0.1f);
        shareButton.setName("uploadButton");
        // Leaves any special canvas mode and saves locally before uploading. If an advert dialog
        // is shown, the upload waits until that dialog closes.
        shareButton.addClickListener(new ButtonListener() {
            @Override
            public boolean clicked(BaseControl control)
            {
                drawCanvas.setState(DrawCanvas.State.DRAWING);
                saveCurrentImage();

                // upload once the advert dialog, if any, is closed
                final ShowAdvertsDialog advertsDialog = ShowAdvertsDialog.ShowIfRequired();
                if(advertsDialog != null) {
                    advertsDialog.addClosedListener(new DialogListener() {
                        @Override
                        public boolean closed(Dialog dialog) {
                            doUpload();
                            return true;
                        }
                    });
                }
                else
                    doUpload();

                return true;
            }
        });
    }

    /**
     * Not yet uploaded: the upload goes ahead only if the canvas has drawing inside the shared
     * area. Otherwise the error tutorial is put at the head of the queue, bypassing showTutorial's
     * once-only check so it can show on every attempt. Already uploaded: the part is just shared
     * again.
     */
    private void doUpload()
    {
        ExquisiteCorpseGame.showAdvert();

        if(!isUploaded())
        {
            if(drawCanvas.hasDrawingInSharedArea())
                ConfirmUploadImage();
            else
                tutorialQueue.addFirst(SHARED_REGION_ERROR_TUTORIAL);
        }
        else
            shareImage();
    }

    /**
     * Opens the confirmation dialog; UploadImage runs only when the dialog reports true.
     */
    private void ConfirmUploadImage()
    {
        Callback<Boolean> confirmCallback = new Callback<Boolean>() {
            @Override
            public void callback(Boolean item) {
                if(item)
                    UploadImage();
            }
        };

        new UploadDrawingDialog(this, confirmCallback);
    }

    /**
     * Saves locally, sends the drawing bytes to the image-upload service and disables the canvas
     * until a response arrives.
     */
    private void UploadImage()
    {
        saveImage(drawingSettings.getImageId());

        // Uses the same first argument as saveImage, but passes false as the second.
        DrawingToByteWriter.WriteData writeData = drawCanvas.getDrawingBytes(!GdxUtils.isWebGl(), false);
        if(writeData == null)
        {
            ErrorHandler.logError("No write data when uploading image", true);
            return;
        }

        ImageUploadRequest requestData = new ImageUploadRequest(drawingSettings.getImageId(), writeData.getBytes());

        WebserviceRequest request = new WebserviceRequest(CommonSettings.getAppEngineURL() + "service/ec/image-upload", requestData);

        // Disabling before the request stops the drawing from changing during upload; failure and
        // cancellation restore the state from setReadOnlyState.
        setReadOnly(true);
        request.doRequest(new WebserviceResponse() {

            @Override
            public void handleHttpResponse(Data data)
            {
                Logger.log("Image-Upload", "handleHttpResponse");

                BaseResponse imageUploadResponse = JsonManager.getObject(data.responseString, BaseResponse.class);

                // Success needs an OK status, a parsed body and no error flag. The part is then
                // recorded as uploaded on the user, which keeps the canvas read-only from now on.
                if(data.isOk() && imageUploadResponse != null && !imageUploadResponse.wasError())
                {
                    me.setImageUploaded(drawingSettings.getImageId());
                    shareImage();
                }
                else if(imageUploadResponse != null && imageUploadResponse.getErrorCode() == ImageUploadRequest.ERROR_ALREADY_EXISTS) {
                    ErrorDialog.showError(LanguageManager.getString("Upload_Failed"), LanguageManager.getString("Upload_Failed_Already_Exists"));
                    downloadImageId(drawingSettings.getImageId(), new Callback<DrawingResponse>() {
                        @Override
                        public void callback(DrawingResponse item) {
                            if(item != null && item.getImageData() != null)
                            {
                                loadImage(item.getImageData());
                                me.setImageUploaded(drawingSettings.getImageId());
                            }
                        }
                    });
                }
                else
                    failed(null);
            }

            @Override
            public void failed(Throwable t)
            {
                ErrorDialog.showError(LanguageManager.getString("Upload_Failed"), LanguageManager.getString("Upload_Failed_Message") + (t == null ? "" : "\r\n\r\n" + t.getLocalizedMessage()));
                if(t != null)
                    t.printStackTrace();
                Logger.log("Image-Upload", "failed");
                setReadOnlyState();
            }

            @Override
            public void cancelled()
            {
                Logger.log("Image-Upload", "cancelled");
                setReadOnlyState();
            }
        });
    }

    /**
     * When the index equals the count, this is the last part: the completed image id is recorded
     * on the user and the gallery opens on it. For earlier parts, the system share sheet gets a
     * message with a link for the next artist.
     */
    private void shareImage()
    {
        if(drawingSettings.getImageCount() == drawingSettings.getImageIndex())
        {
            final String imageId = ImageUploadRequest.getCompleteImageId(drawingSettings);
            me.addCompletedImage(imageId);
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    transitionToScreen(new PictureGalleryScreen(imageId));
                }
            });
        }
        else {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    DeviceSpecific.get().shareText(LanguageManager.getString("Lets_Draw!"), getShareMessage());
                }
            });
        }
    }

    private String getShareMessage()
    {
        return LanguageManager.getString("Click_the_link_below_to_extend_my_drawing") + "\r\n" + getImageLink();
    }

    private String getImageLink()
    {
        // Link with this part's id as the "parent" query value; opening it is expected to lead to
        // extendDrawing for the next part.
        return CommonSettings.getAppEngineURL() + "ec?parent=" + drawingSettings.getImageId();
    }

    /**
     * Read-only mode is stored only as the canvas's enabled flag; update() copies it to the
     * control panel and the layer button every frame.
     */
    private void setReadOnly(boolean isReadOnly)
    {
        drawCanvas.setEnabled(!isReadOnly);
    }

    @Override
    protected boolean update(float delta)
    {
        controlPanel.setEnabled(drawCanvas.isEnabled());
        layerButton.setEnabled(drawCanvas.isEnabled());

        // Starts at most one queued tutorial per frame, and only after the previous one has
        // finished.
        if(!tutorialQueue.isEmpty() && !isTutorialRunning())
            beginTutorial(tutorialQueue.removeFirst());

        boolean alreadyUpdated = super.update(delta);

        // In landscape the header spans from the left edge to the canvas when the canvas fills the
        // short edge, otherwise to just past the control panel's left edge.
        if(isLandscape())
        {
            if(drawCanvas.getHeight() >= getShortEdge())
                headerPanel.setWidth(drawCanvas.getLeft());
            else
                headerPanel.setWidth(controlPanel.getLeft() + controlPanel.getWidth() * 0.05f);
        }
        return alreadyUpdated;
    }

    private boolean isTutorialRunning()
    {
        return tutorial != null && !tutorial.isFinished();
    }

    /**
     * Lays out for landscape (canvas in the middle, control panel on the right, buttons stacked on
     * the left) or portrait (buttons at the top, square canvas below, panel filling the space
     * underneath).
     */
    @Override
    public void resize(int width, int height)
    {
        super.resize(width, height);
        visualMargin = getSize(0.01f);

        float ratio = (float)width/height;
        // Scale falls as the screen gets wider, with a floor of 0.5: ratio 0.5 gives 1.0, while
        // ratio 0.75 or more gives 0.5.
        final float controlScale = Math.max(2f - ratio * 2, 0.5f);

        headerPanel.setScale(controlScale);

        if(isLandscape())
        {
            controlPanel.setBottom(0);
            controlPanel.setHeight(getHeight());
            float maxPanelWidth = getHeight() * 0.66f;

            // Very wide screens, with ratio above 1.75, get a panel width of getSize(ratio -
            // 1.45), e.g. 0.33 at ratio 1.78. Others get getSize(0.18). Both are capped at 66% of
            // the height.
            controlPanel.setWidth(Math.min(getSize(ratio > 1.75 ? ratio - 1.45f : 0.18f), maxPanelWidth));
            controlPanel.setRight(getWidth());
            controlPanel.screenResized();

            float canvasTop;
            if(ratio > 1.75f)
                canvasTop = getShortEdge();
            else
                canvasTop = headerPanel.getBottom() + headerPanel.getHeight() * 0.11f;

            // The canvas is square, with its side set to canvasTop: the short edge on very wide
            // screens, otherwise just below the header.
            drawCanvas.setWidth(canvasTop);
            drawCanvas.setHeight(drawCanvas.getWidth());
            drawCanvas.setRight(controlPanel.getLeft());
            drawCanvas.setBottom(0);

            shareButton.setWidth(drawCanvas.getLeft() - visualMargin * 2);
            shareButton.setHeight(getSize(0.14f) * controlScale);

            layerButton.setWidth(shareButton.getWidth());
            layerButton.setHeight(shareButton.getHeight());

            shareButton.setLeft(visualMargin);
            shareButton.setTop(headerPanel.getBottom() - visualMargin);

            layerButton.setLeft(visualMargin);
            layerButton.setTop(shareButton.getBottom() - visualMargin);

        }
        else
        {
            shareButton.setWidth(getSize(0.4f));
            shareButton.setHeight(getSize(0.14f) * controlScale);

            layerButton.setWidth(shareButton.getWidth());
            layerButton.setHeight(shareButton.getHeight());

            shareButton.setTop(headerPanel.getBottom() - visualMargin);
            shareButton.setRight(getScreenWidth() - visualMargin);

            layerButton.setLeft(visualMargin);
            layerButton.setBottom(shareButton.getBottom());

            // Square canvas no larger than the short edge, fitted between the buttons and the
            // bottom, and centred horizontally.
            drawCanvas.setWidth(Math.min(getShortEdge(), shareButton.getBottom() - visualMargin));
            drawCanvas.setHeight(drawCanvas.getWidth());
            drawCanvas.setRelativeX(0.5f);
            drawCanvas.setTop(shareButton.getBottom() - visualMargin);

            controlPanel.setLeft(0);
            controlPanel.setBottom(0);
            controlPanel.setWidth(getWidth());
            float maxPanelHeight = getWidth() * 0.7f;

            // The panel fills the area below the canvas, up to 70% of the screen width.
            controlPanel.setHeight(Math.min(drawCanvas.getBottom(), maxPanelHeight));
            controlPanel.screenResized();
        }

        super.resize(width, height);
    }

    @Override
    public void pause()
    {
        // Saves when the app is backgrounded, since the process may not return.
        saveCurrentImage();
        super.pause();
    }

    @Override
    public void resume()
    {
        super.resume();
    }

    @Override
    public void hide()
    {
        saveCurrentImage();
        super.hide();
    }

    @Override
    public void show()
    {
        super.show();
    }

    /**
     * Saves under the current id only if the drawing changed and is not uploaded; repeated calls
     * from pause, hide, dispose or goToMenuScreen write once per change.
     */
    private void saveCurrentImage()
    {
        saveImage(drawingSettings.getImageId());
    }

    /**
     * File reading and decoding run on a worker thread; loadImage(byte[]) then moves the settings
     * work onto the UI thread.
     */
    private void loadImage(final String imageId)
    {
        GwtHelper.get().runThreaded(new Runnable() {
            @Override
            public void run() {
                byte[] imageBytes = loadImageBytes(imageId);
                loadImage(imageBytes);
            }
        }, "loadImage", false, false);
    }

    /**
     * Decodes on the calling thread, then on the UI thread copies the stored DrawingSettings,
     * fetches the parent if there is one, schedules a thumbnail and restores the saved tools. A
     * failed decode returns without changes.
     */
    private void loadImage(byte[] imageBytes)
    {
        if(imageBytes != null) {
            final DrawingData drawingData = drawCanvas.loadDrawing(imageBytes);
            if(drawingData == null)
                return;

            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    DrawingSettings originalSettings = drawingData.metadata.getFromJson("data", DrawingSettings.class);
                    drawingSettings.copyFromLoadedImage(originalSettings);
                    // A saved continuation still needs its parent drawing, which is not part of
                    // its own file, so it is fetched again on every load.
                    openDrawingToExtend(drawingSettings.getParentImageId());
                    createThumbnailOnDraw = true;
                    setDrawingPartText();

                    LocalImageData imageData = LocalData.get().getImageData(drawingSettings.getImageId());
                    // Tools are restored only when a non-zero colour was saved. The layer is
                    // clamped to the available layers, e.g. saved layer 1 with one layer becomes
                    // 0.
                    if(imageData != null && imageData.rgbaColour != 0) {
                        drawCanvas.selectedColour = new Color(imageData.rgbaColour).toFloatBits();
                        drawCanvas.setLineSize(imageData.lineSize);
                        drawCanvas.setSelectedLayerIndex(Math.min(imageData.layerIndex, drawCanvas.layerCount() - 1)); // (Max number of layers could have changed)
                        layerButton.setState(imageData.layerIndex == 1);
                    }
                }
            });
        }
        else if(drawingSettings.getParentImageId() != null)
            drawCanvas.setDrawingChanged(true);
    }

    /**
     * Set by loadImage so the next paint builds a thumbnail from the freshly drawn buffer, then
     * cleared.
     */
    private boolean createThumbnailOnDraw;
    private void saveImage(final String imageId)
    {
        if(drawCanvas.getDrawingChanged() && !isUploaded())
        {
            // The bytes are taken and the changed flag is cleared on the calling thread; only the
            // file write runs in the background.
            final DrawingToByteWriter.WriteData writeData = drawCanvas.getDrawingBytes(!GdxUtils.isWebGl(), true);
            drawCanvas.setDrawingChanged(false);

            // Records the id and the write's timestamp in LocalData.
            LocalData.get().addImageId(imageId, writeData.getTimeStamp());
            // Colour, line size and layer are stored per image so that loadImage can restore the
            // tools when the drawing is reopened; before the write below, whose forceSave keeps them.
            LocalData.get().setImageDrawingSettings(imageId, drawCanvas.selectedColour, drawCanvas.getLineSize(), drawCanvas.getSelectedLayerIndex());

            createThumbnailFromBuffer(true);

            GwtHelper.get().runThreaded(new Runnable() {
                @Override
                public void run() {
                    GwtHelper.get().saveBytesToFile(getImagePath(imageId), writeData.getBytes());
                    LocalData.get().forceSave();
                }
            }, "saveImage", false, false);
        }
    }

    private boolean isUploaded()
    {
        return me.isUploaded(drawingSettings.getImageId());
    }

    /**
     * The canvas buffer is read only on the UI thread; other threads re-post the same call. On the
     * UI thread, a null buffer read gets one retry on a later frame, and a second null is passed
     * to saveThumbnailToPng, which ignores it.
     */
    private void createThumbnailFromBuffer(final boolean retry)
    {
        if(GwtHelper.get().isUiThread()) {
            // Thumbnail height is a third of the short edge, e.g. 300 for an edge of 900.
            Pixmap thumbnailPixmap = drawCanvas.getThumbnailFromBuffer((int) (getShortEdge() / 3f));
            if(thumbnailPixmap == null && retry)
            {

                Gdx.app.postRunnable(new Runnable() { // retry once on a later frame
                    @Override
                    public void run() {
                        createThumbnailFromBuffer(false);
                    }
                });
            }
            else
                saveThumbnailToPng(drawingSettings.getImageId(), thumbnailPixmap, null);
        }
        else {
            Gdx.app.postRunnable(new Runnable() { // the buffer must be read on the UI thread
                @Override
                public void run() {
                    createThumbnailFromBuffer(retry);
                }
            });
        }
    }

    /**
     * Every part except the last gets a fill behind the control panel and a dashed line marking
     * where the next part continues. In landscape the fill is drawn only when the drawing extends
     * to the right.
     */
    @Override
    protected void paintBackground(ScribbleSpriteBatch batch)
    {
        super.paintBackground(batch);
        NewDrawingScreen.paintDarkGradientAndPencils(batch);

        if(drawingSettings.getImageIndex() < drawingSettings.getImageCount())
        {
            if(isLandscape())
            {
                if(drawingSettings.getExtendDirection() == DrawingSettings.ExtendDirection.Right)
                    batch.draw(ECAssets.get().dot, controlPanel.getLeft(), controlPanel.getBottom(), controlPanel.getWidth(), controlPanel.getHeight());
            }
            else
                batch.draw(ECAssets.get().dot, controlPanel.getLeft(), controlPanel.getBottom(), controlPanel.getWidth(), drawCanvas.getBottom());
            paintDashes(batch, drawCanvas.getLeft(), drawCanvas.getBottom());
        }
    }

    /**
     * Draws 51 dashes along the canvas's right edge in landscape or just under its bottom edge in
     * portrait. Each dash is width/101 long and steps 2*width/101, so a width of 1010 gives
     * 10-long dashes every 20, the last ending at 1010.
     */
    private void paintDashes(ScribbleSpriteBatch batch, float startX, float startY)
    {
        float dashShortAndSpaceSize = drawCanvas.getWidth()/(50f*2 + 1); // 50 dashes and spaces = total gap size
        float width;
        float height;

        batch.setColor(Color.GRAY);
        float lineSize = getSize(0.0015f);
        float changeX;
        float changeY;
        if (isLandscape()) {
            // Line thickness is at least 1, however small getSize(0.0015f) is.
            width = Math.max(1, lineSize);
            height = dashShortAndSpaceSize;
            startX += drawCanvas.getWidth();

            changeX = 0;
            changeY = dashShortAndSpaceSize * 2;
        }
        else {
            width = dashShortAndSpaceSize;
            height = Math.max(1, lineSize);
            startY -= height;

            changeX = dashShortAndSpaceSize * 2;
            changeY = 0;
        }

        // The float bound 50.5 lets ii run from 0 to 50, which draws 51 dashes.
        for(int ii = 0; ii < 50.5f; ++ii)
        {
            batch.draw(ECAssets.get().dot, startX, startY, width, height);
            startX += changeX;
            startY += changeY;
        }
    }

    @Override
    public void dispose()
    {
        saveCurrentImage();
        super.dispose();
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer)
    {
        // While the canvas owns a touch, drags go straight to it even if they leave the canvas;
        // otherwise the screen handles them and the canvas is told the touch is outside it.
        if(drawCanvas.getIsTouchDown())
        {
            drawCanvas.touchDragged(x, y, pointer);
            return true;
        }

        boolean result = super.touchDragged(x, y, pointer);
        drawCanvas.touchedOutsideCanvas(x, y, pointer);

        return result;
    }

    @Override
    public void paint(ScribbleSpriteBatch batch, float delta)
    {
        // Built here rather than in loadImage so the buffer holds the loaded drawing by the time
        // it is read.
        if(createThumbnailOnDraw)
        {
            createThumbnailFromBuffer(true);
            createThumbnailOnDraw = false;
        }

        super.paint(batch, delta);
        // Tutorial pages can name the highlight controls "dummy-shared-rectangle" or
        // "dummy-extended-rectangle"; these draw a pulsing strip over the canvas instead of
        // highlighting a real control.
        if(tutorial != null && !tutorial.isFinished())
        {
            if(tutorial.getCurrentPage().getHighlightControls().contains("dummy-shared-rectangle"))
                highlightSharedAreaRectangle(batch, false);
            if(tutorial.getCurrentPage().getHighlightControls().contains("dummy-extended-rectangle"))
                highlightSharedAreaRectangle(batch, true);
        }
    }

    /**
     * Pulses a green strip: alpha follows a half sine wave every 500 ms from 0 up to 0.5, e.g. at
     * 250 ms the colour is (0.25, 0.5, 0.25, 0.5). The batch colour is reset to white afterwards.
     */
    private void highlightSharedAreaRectangle(ScribbleSpriteBatch batch, boolean extended)
    {
        float alpha = MathUtils.sin((TimeUtils.millis() % 500)/500f*MathUtils.PI) * 0.5f;
        batch.setColor(0.5f*alpha, 1f*alpha, 0.5f*alpha, alpha);
        float stripSize;
        float y;
        // Bottom extension: a horizontal strip, with the extended one at the canvas top and the
        // shared one at the bottom. Any other direction: a vertical strip, extended at the left,
        // shared at the right.
        if(drawingSettings.getExtendDirection() == DrawingSettings.ExtendDirection.Bottom)
        {
            stripSize = drawCanvas.getHeight() * ECDrawCanvas.SHARE_AREA_SIZE;
            if(extended)
                y = drawCanvas.getScreenTop() - stripSize;
            else
                y = drawCanvas.getScreenBottom();
            batch.draw(BaseAssets.get().dot, drawCanvas.getScreenLeft(), y, drawCanvas.getWidth(), stripSize);
        }
        else
        {
            stripSize = drawCanvas.getWidth() * ECDrawCanvas.SHARE_AREA_SIZE;
            float x;
            if(extended)
                x = drawCanvas.getScreenLeft();
            else
                x = drawCanvas.getScreenRight() - stripSize;
            batch.draw(BaseAssets.get().dot, x, drawCanvas.getScreenBottom(), stripSize, drawCanvas.getHeight());
        }
        batch.setColor(Color.WHITE);
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button)
    {
        // Every touch-down is reported to the canvas as a possible outside touch before the usual
        // screen handling.
        drawCanvas.touchedOutsideCanvas(x,y,pointer);
        return super.touchDown(x, y, pointer, button);
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button)
    {
        // Ends a stroke owned by the canvas, drops back from colour sampling to drawing, and
        // requests a render. Undo tutorials queue after more than 2 segments, and upload and back
        // tutorials after more than 10.
        if(drawCanvas.getIsTouchDown())
        {
            drawCanvas.touchUp(x, y, pointer, button);
            if(drawCanvas.getState() == DrawCanvas.State.COLOUR_SAMPLE)
                drawCanvas.setState(DrawCanvas.State.DRAWING);
            GdxUtils.requestRendering();
            if(drawCanvas.segmentCount() > 2)
                showTutorial(UNDO_TUTORIAL);
            if(drawCanvas.segmentCount() > 10) {
                showTutorial(UPLOAD_TUTORIAL);
                showTutorial(BACK_TUTORIAL);
            }
            return true;
        }
        return super.touchUp(x, y, pointer, button);
    }

    @Override
    public boolean keyDown(int keycode)
    {
        // Back or left arrow leaves for the menu. Control combinations undo (Z), redo (X), pick
        // layer 1 or 2, or call removeLowValuePoints (3), then still fall through to the base
        // handler.
        if(keycode == Input.Keys.BACK || keycode == Input.Keys.LEFT){
            goToMenuScreen();
            return true;
        }

        if(isControlPressed() && keycode == Input.Keys.Z)
            drawCanvas.undo();

        if(isControlPressed() && keycode == Input.Keys.X)
            drawCanvas.redo();

        if(isControlPressed() && keycode == Input.Keys.NUM_1)
            drawCanvas.setSelectedLayerIndex(0);

        if(isControlPressed() && keycode == Input.Keys.NUM_2)
            drawCanvas.setSelectedLayerIndex(1);

        if(isControlPressed() && keycode == Input.Keys.NUM_3)
            drawCanvas.removeLowValuePoints();


        return super.keyDown(keycode);
    }

    /**
     * Saves before the transition so the menu sees the latest local copy and thumbnail.
     */
    private void goToMenuScreen()
    {
        saveCurrentImage();
        transitionToScreen(new MenuScreen(ScribbleGame.getGame()));
    }

    /**
     * Called by palette buttons; only the pipette button has an effect here, queuing its tutorial.
     */
    public void buttonClicked(PaletteButton paletteButton)
    {
        if(paletteButton.getType() == PaletteButton.Type.PIPETTE)
            showTutorial(PIPETTE_TUTORIAL);
    }
}
