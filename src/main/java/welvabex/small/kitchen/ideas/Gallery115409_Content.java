/*
 * Shows a swipeable pager of photos bundled as assets, with captions that can be toggled, and lets
 * the user share the current photo or set it as wallpaper. Photo file names, titles and captions
 * come from three parallel string arrays indexed by pager position. The adapter builds one
 * fragment per position and keeps weak references to them, so a caption toggle can reach the pages
 * that are still alive. Wallpaper requests go from the options or context menu to
 * requestWallpaperPermission and then applyWallpaper, which copies the asset into the public
 * Pictures folder and hands its media store URI to a chooser, falling back to WallpaperManager.
 * The wallpaperPending flag links applyWallpaper to the receiver registered in onCreate, and
 * caption visibility survives recreation under the "CaptionState" bundle key.
 */
package welvabex.small.kitchen.ideas;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import welvabex.small.kitchen.ideas.ads.AdConfig;

public class Gallery115409_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
  /**
   * Shared by every instance; read only by isParentReachable.
   */
  private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();
  /**
   * Used both when asking for the storage permission and in onRequestPermissionsResult to route
   * the answer back to applyWallpaper.
   */
  private static final int PERMISSION_REQUEST_REASON_WALLPAPER = 2;
  /**
   * Set before the rationale dialog is shown, because the dialog's listener reads it when OK is
   * pressed.
   */
  private int permissionRequestCode;
  Gallery115409_Content.PhotoPagerAdapter pagerAdapter;
  PhotoViewPager pager;
  int selectedIndex = -1;
  /**
   * When true, onCreate opens the pager at the "index_position" intent extra instead of the first
   * page.
   */
  private boolean restorePosition;
  /**
   * Fixed at construction from the device check; it gates the wallpaper menu items, the context
   * menu entry and all of applyWallpaper.
   */
  private boolean wallpaperEnabled;
  private boolean shareEnabled;
  private boolean captionsEnabled;
  private final BroadcastReceiver wallpaperReceiver;
  /**
   * True only between a direct WallpaperManager write and the next WALLPAPER_CHANGED broadcast, or
   * until that write fails.
   */
  private boolean wallpaperPending;
  /**
   * The caption state applied to every page; new fragments get it in getItem and scrolling pages
   * get it in onPageScrolled.
   */
  private boolean captionsShown;
  /**
   * Stays null until onCreate, so fragments must not be built before then; each fragment receives
   * it in getItem.
   */
  private ImageCache imageCache;

  /**
   * Runs before onCreate; captionsShown starts from captionsEnabled and onCreate may then replace
   * it with the saved state.
   */
  public Gallery115409_Content() {
    this.restorePosition = true;
    this.wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    this.shareEnabled = true;
    this.captionsEnabled = true;
    this.wallpaperReceiver = new Gallery115409_Content.WallpaperReceiver();
    this.wallpaperPending = false;
    this.captionsShown = this.captionsEnabled;
    this.imageCache = null;
  }

  // Copies the photo asset into the public Pictures folder and returns its file URI.
  private Uri savePhotoToPictures(int idx, boolean isWallpaper) {
    // Returns null when the position has no file, no destination name can be built, or the copy
    // throws. With isWallpaper the base name becomes "wallpaper" and the extension is kept, so
    // "kitchen.jpg" is saved as "wallpaper.jpg", or as "wallpaper1.jpg" if that file already
    // exists.
    Uri uri = null;
    String path = this.getPhotoPath(idx);
    if(path != "") {
      Uri assetFileUri = Uri.parse(path);
      if(assetFileUri != null) {
        File dstFile = null;
        String fileName = assetFileUri.getLastPathSegment();
        // The extension is taken from the last dot and includes it, so "a.b.png" gives ".png".
        String fileExtension = fileName.substring(fileName.lastIndexOf("."));
        if(isWallpaper) {
          if(fileName != null && !"".equals(fileName)) {
            fileExtension = fileName.substring(fileName.lastIndexOf("."));
            fileName = "wallpaper";
          } else {
            fileExtension = ".jpg";
            fileName = "wallpaper";
          }
        } else if(fileName == null || "".equals(fileName)) {
          fileExtension = ".jpg";
          fileName = "image";
        }

        File externalDir;
        // Froyo (API 8) added getExternalStoragePublicDirectory; older builds assemble the same
        // Pictures path by hand.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          externalDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Small Kitchen Ideas");
        } else {
          externalDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Small Kitchen Ideas");
        }

        if(!externalDir.exists()) {
          // Creates the app's subfolder and any missing parent folders.
          externalDir.mkdirs();
        }

        String dirPath = externalDir.getAbsolutePath();
        String fileUrl = null;
        if(dirPath != null) {
          // A free name is picked so that an earlier saved copy is never overwritten.
          fileUrl = buildUniqueFileUrl(dirPath, fileName, fileExtension);
        }

        if(fileUrl != null) {
          // The returned URI is set here, before the copy, and cleared again when the copy below
          // throws.
          uri = Uri.parse(fileUrl);
          if(uri != null) {
            dstFile = new File(uri.getPath());
          }
        }

        if(dstFile != null) {
          try {
            AssetFileDescriptor descriptor = this.getResources().getAssets().openFd(path);
            copyAssetToFile(descriptor, dstFile);
            // Asks the media scanner to index the new file so gallery apps can see it;
            // applyWallpaper still copes if the media store has no entry for it yet.
            Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri);
            this.sendBroadcast(mediaScanIntent);
          } catch (IOException ex) {
            ex.printStackTrace();
            uri = null;
          }
        }
      }
    }

    return uri;
  }

  // Appends a growing counter to the name until no file with that name exists.
  private static String buildUniqueFileUrl(String dirPath, String preName, String postfix) {
    String fileName = preName + postfix;
    int counter = 0;
    for(File destFile = new File(dirPath, fileName); destFile.exists(); destFile = new File(dirPath, fileName)) {
      ++counter;
      fileName = preName + counter + postfix;
    }

    return "file://" + dirPath + File.separator + fileName;
  }

  private void requestWallpaperPermission() {
    this.permissionRequestCode = PERMISSION_REQUEST_REASON_WALLPAPER;
    String message;
    // If already granted, the current page is applied as wallpaper at once.
    if(ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
      // True after an earlier refusal without "don't ask again", so the reason is explained in a
      // dialog first.
      if(ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
        message = this.getString(R.string.file_save_permission_request);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
          public final void onClick(DialogInterface dialog, int which) {
            switch(which) {
              // Any other button only dismisses the dialog.
              case DialogInterface.BUTTON_POSITIVE:
                // Only the OK button starts the system permission prompt.
                ActivityCompat.requestPermissions(Gallery115409_Content.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, permissionRequestCode);
              default:
                return;
            }
          }
        };
        (new AlertDialog.Builder(this)).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
      } else {
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, PERMISSION_REQUEST_REASON_WALLPAPER);
      }
    } else {
      this.applyWallpaper(this.pager.getCurrentItem());
    }

  }

  private void updateFragmentCaptions(int position, boolean captionState, boolean animate) {
    // Positions outside the adapter are ignored; for example onPageScrolled passes position + 1
    // while on the last page. instantiateItem returns the live fragment for that position or
    // creates one through getItem.
    if(position >= 0 && position < this.pagerAdapter.getCount()) {
      PhotoViewerFragment fragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.pager, position);
      if(fragment != null) {
        fragment.setCaptionsShown(captionState, animate);
      }
    }

  }

  /**
   * Streams the asset in 8 KB chunks. Errors from reading, writing or closing are logged and
   * passed to the caller, which treats them as a failed save.
   */
  private static void copyAssetToFile(AssetFileDescriptor srcFile, File destFile) throws IOException {
    BufferedInputStream inputStream = null;
    BufferedOutputStream outputStream = null;

    try {
      byte[] buffer = new byte[8192];
      inputStream = new BufferedInputStream(srcFile.createInputStream());
      outputStream = new BufferedOutputStream(new FileOutputStream(destFile));

      int read;
      while((read = inputStream.read(buffer)) != -1) {
        outputStream.write(buffer, 0, read);
      }
    } catch (IOException ex) {
      ex.printStackTrace();
      throw ex;
    } finally {
      try {
        if(inputStream != null) {
          inputStream.close();
        }

        if(outputStream != null) {
          outputStream.close();
        }
      } catch (IOException closeEx) {
        closeEx.printStackTrace();
        throw closeEx;
      }

    }

  }

  private Intent createShareIntent(int position) {
    Intent intent = null;
    if(this.shareEnabled) {
      if(this.shareEnabled) {
        intent = new Intent("android.intent.action.SEND");
        intent.setType("image/jpeg");
        String path = this.getPhotoPath(position);
        if(path != "") {
          intent.putExtra("android.intent.extra.STREAM", Uri.parse("content://" + "welvabex.small.kitchen.ideas.provider.FileAssetProvider" + "/" + path));
        } else {
          intent = null;
        }
      } else {
        intent = null;
      }

      if(intent != null) {
        intent = Intent.createChooser(intent, this.getString(R.string.share_using));
      }
    }

    return intent;
  }

  private String getPhotoPath(int position) {
    // Returns the asset-relative path, or "" when the position is out of range or its entry is
    // blank; callers test for "" to skip the action.
    String[] files = this.getResources().getStringArray(R.array.Gallery115409_photo_files);
    return position >= 0 && position < files.length && !"".equals(files[position])?("Gallery115409/gallery_407297_374273_115409/" + files[position]):"";
  }

  private void applyWallpaper(int position) {
    // On Gingerbread and later, or when FallbackHelper.forceChooser() is true, it saves a copy,
    // finds or creates its media store row and offers a "set as" chooser. If no app accepts that,
    // it uses FallbackHelper when one exists, or else writes the asset straight to
    // WallpaperManager. Older builds only take the direct-write route.
    if(this.wallpaperEnabled) {
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || FallbackHelper.forceChooser()) {
        if(this.wallpaperEnabled) {
          String path = this.getPhotoPath(position);
          if(path != "") {
            Uri wallpaperUri = null;
            // wallpaperEnabled is true here, so the copy is saved under the "wallpaper" base name.
            Uri assetFileUri = this.savePhotoToPictures(position, this.wallpaperEnabled);
            if(assetFileUri == null) {
              Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
              return;
            }
            File file = new File(assetFileUri.getPath());
            String absolutePath = file.getAbsolutePath();
            // Look up the saved image in the media store, registering it if it is missing.
            Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{absolutePath}, null);
            if(cursor != null && cursor.moveToFirst()) {
              int photoId = cursor.getInt(cursor.getColumnIndex("_id"));
              wallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(photoId));
            } else if(file.exists()) {
              // Inserting a row with only the file path registers the file when the media scanner
              // has not indexed it yet.
              ContentValues values = new ContentValues();
              values.put("_data", absolutePath);
              wallpaperUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            if(cursor != null) {
              cursor.close();
            }

            if(wallpaperUri != null) {
              Intent intent = new Intent("android.intent.action.ATTACH_DATA");
              intent.setDataAndType(wallpaperUri, "image/*");
              intent.putExtra("mimeType", "image/*");
              Intent chooserIntent = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
              // Needed so the chooser can start as a new task.
              chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              this.getActivityTitleForAnalytics();
              try {
                this.startActivity(chooserIntent);
              } catch (ActivityNotFoundException notFound) {
                if(FallbackHelper.hasFallback()) {
                  FallbackHelper.showFallback(this);
                } else {
                  try {
                    if(path != "") {
                      try {
                        // Set before setStream so the WALLPAPER_CHANGED broadcast that follows is
                        // recognised by WallpaperReceiver, which then shows the success message.
                        this.wallpaperPending = true;
                        InputStream stream = this.getResources().getAssets().open(path);
                        try {
                          WallpaperManager.getInstance(this).setStream(stream);
                        } finally {
                          stream.close();
                        }
                        this.getActivityTitleForAnalytics();
                      } catch (IOException ex) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                      }
                    }
                  } catch (NullPointerException ignored) {
                    ;
                  }
                }
              }
            }
          }
        }
      } else {
        // Build older than Gingerbread: the asset is written straight to WallpaperManager with no
        // chooser and no saved copy.
        String path = this.getPhotoPath(position);
        if(path != "") {
          try {
            this.wallpaperPending = true;
            InputStream stream = this.getResources().getAssets().open(path);
            try {
              WallpaperManager.getInstance(this).setStream(stream);
            } finally {
              stream.close();
            }
            this.getActivityTitleForAnalytics();
          } catch (IOException ex) {
            this.wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
    }

  }

  @Override
  public final void onPageScrollStateChanged(int state) {
  }

  @Override
  public final void onPageScrolled(int position, float positionOffset, int offsetPixels) {
    // While dragging, both visible pages, the current one and the one to its right, get the
    // current caption state without animation, so the page sliding in already matches.
    this.updateFragmentCaptions(position, this.captionsShown, false);
    this.updateFragmentCaptions(position + 1, this.captionsShown, false);
  }

  @Override
  public final void onPageSelected(int index) {
    this.pager.currentView = null;
    // The newly selected page is given the current caption state without animation.
    this.updateFragmentCaptions(index, this.captionsShown, false);
  }

  protected String getActivityTitleForAnalytics() {
    return this.getString(R.string.Gallery115409_activity_title);
  }

  protected String getActivityTypeForAnalytics() {
    return "Photo";
  }

  protected int getDetailOverridesResId() {
    // Swaps each of the two unpinned detail styles for its pinned counterpart; any other style is
    // returned unchanged.
    int detailOverridesResId = super.getDetailOverridesResId();
    if(detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
      detailOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
    } else if(detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
      detailOverridesResId = R.style.DetailOverrides_PinnedNoImage;
    }

    return detailOverridesResId;
  }

  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  public String[] getParentClassNamesArray() {
    return this.getResources().getStringArray(R.array.activity_000_classes);
  }

  protected boolean isDetailActivity() {
    return true;
  }

  protected boolean isParentReachable() {
    // Parent navigation is offered only when the theme helper reports the "material" theme.
    return themeHelper.hasTheme(this, "material");
  }

  protected boolean isToolbarEnabled() {
    return true;
  }

  public void onBackPressed() {
    super.onBackPressed();
  }

  public boolean onContextItemSelected(MenuItem item) {
    // Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2
    // is consumed with no action, and any other group goes to the superclass. The page index comes
    // from the pager, not from the selectedIndex field.
    boolean result;
    int selectedIndex = this.pager.getCurrentItem();

    if(selectedIndex == -1) {
      result = super.onContextItemSelected(item);
    } else {
      switch(item.getGroupId()) {
        case 1:
          if(this.wallpaperEnabled) {
            this.requestWallpaperPermission();
          }
          break;
        case 2:
          break;
        case 3:
          if(this.shareEnabled) {
            Intent shareIntent = this.createShareIntent(selectedIndex);
            if(shareIntent != null) {
              this.startActivity(shareIntent);
            }
          }
          break;
        default:
          return super.onContextItemSelected(item);
      }
      result = true;
    }

    return result;
  }

  public void onCreate(Bundle savedInstanceState) {
    // The caption state is settled before the adapter exists, so the first fragments built in
    // getItem start with the right state.
    super.onCreate(savedInstanceState);
    this.setToolbarTitle(R.string.Gallery115409_activity_title);
    if(savedInstanceState != null) {
      // When the key is missing, captions default to shown.
      this.captionsShown = savedInstanceState.getBoolean("CaptionState", true);
    } else {
      this.captionsShown = this.captionsEnabled;
    }

    this.imageCache = ImageCache.getInstance(this);
    IntentFilter adapterView = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
    // Paired with unregisterReceiver in onDestroy; the receiver reacts only while a wallpaper
    // write is pending.
    this.registerReceiver(this.wallpaperReceiver, adapterView);
    this.pagerAdapter = new Gallery115409_Content.PhotoPagerAdapter(this.getSupportFragmentManager());
    this.pager = (PhotoViewPager)this.findViewById(R.id.pager);
    // 16 dp becomes 32 px on a screen of density 2.0.
    this.pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, this.getResources().getDisplayMetrics()));
    this.pager.setAdapter(this.pagerAdapter);
    this.pager.setOnPageChangeListener(this);
    if(this.restorePosition) {
      Bundle intentExtras = this.getIntent().getExtras();
      int requestedIndex = -1;
      if(intentExtras != null) {
        requestedIndex = intentExtras.getInt("index_position", -1);
      }

      if(requestedIndex != -1) {
        // Jumps without animation to the page the launching screen asked for; -1 means none was
        // given, so the first page is kept.
        this.pager.setCurrentItem(requestedIndex, false);
      }
    }

    // Loads the content-screen ad into the layout reserved for it in photo_main.
    AdHelper.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
  }

  public void onCreateContextMenu(ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
    // Items are added only for enabled features, and their group ids, 1 and 3, are what
    // onContextItemSelected switches on.
    super.onCreateContextMenu(menu, v, menuInfo);
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    if(this.wallpaperEnabled) {
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    }

    if(this.shareEnabled) {
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

  }

  public boolean onCreateOptionsMenu(Menu menu) {
    // Items for disabled features are removed after inflation. Share is added in code with id
    // R.id.share and pinned to the toolbar, and onOptionsItemSelected handles it by that id.
    this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
    if(menu != null) {
      if(!this.captionsEnabled) {
        menu.removeItem(R.id.captions);
      }

      if(!this.wallpaperEnabled) {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }

    if(this.shareEnabled) {
      MenuItem shareMenuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
      if(shareMenuItem != null) {
        // Keeps share in the toolbar.
        shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if(shareMenuItem != null) {
          shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }

    return super.onCreateOptionsMenu(menu);
  }

  public void onDestroy() {
    super.onDestroy();
    // Undoes the registration made in onCreate.
    this.unregisterReceiver(this.wallpaperReceiver);
  }

  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;
    int currentIndex;
    switch(item.getItemId()) {
      case R.id.captions:
        // Only the current page animates the change; the other live fragments switch at once.
        // Pages whose references were cleared are skipped and pick up the state from getItem or
        // onPageScrolled when they are built again.
        this.captionsShown = !this.captionsShown;
        currentIndex = this.pager.getCurrentItem();
        this.updateFragmentCaptions(currentIndex, this.captionsShown, true);

        // Apply the caption state to every other fragment that is still alive.
        for(int i = 0; i < this.pagerAdapter.getCount(); ++i) {
          // A reference cleared in destroyItem, or whose fragment was collected, yields null and
          // is skipped.
          WeakReference<Fragment> fragmentRef = this.pagerAdapter.fragments.get(i);
          PhotoViewerFragment fragment = null;
          if(fragmentRef != null) {
            fragment = (PhotoViewerFragment)fragmentRef.get();
          }

          if(i != currentIndex && fragment != null) {
            fragment.setCaptionsShown(this.captionsShown, false);
          }
        }
        break;
      case R.id.set_as_wallpaper:
        this.requestWallpaperPermission();
        break;
      case R.id.share:
        currentIndex = this.pager.getCurrentItem();
        // Shares the page currently shown in the pager.
        this.startActivity(this.createShareIntent(currentIndex));
        break;
      default:
        result = super.onOptionsItemSelected(item);
    }

    return result;
  }

  protected void onPause() {
    super.onPause();
  }

  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch(requestCode) {
      case PERMISSION_REQUEST_REASON_WALLPAPER:
        // An empty result, as on a cancelled request, does nothing.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          this.applyWallpaper(this.pager.getCurrentItem());
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

  }

  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    if(savedInstanceState != null) {
      // Reads the key written in onSaveInstanceState, with the same default as onCreate.
      this.captionsShown = savedInstanceState.getBoolean("CaptionState", true);
    }

    super.onRestoreInstanceState(savedInstanceState);
  }

  protected void onResume() {
    super.onResume();
  }

  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if(outState != null) {
      // Restored under this key by both onCreate and onRestoreInstanceState.
      outState.putBoolean("CaptionState", this.captionsShown);
    }

  }

  protected void onStart() {
    super.onStart();
  }

  protected void onStop() {
    super.onStop();
  }

  protected void setContentView() {
    // The layout must hold R.id.pager and R.id.contentAdLayout, which onCreate looks up.
    this.setContentView(R.layout.photo_main);
  }

  /**
   * Page count is the length of the files array. The state adapter lets distant pages be destroyed
   * and rebuilt, which is why fragments are tracked only through weak references.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    // Weak references to the fragments currently instantiated, keyed by position.
    Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();

    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    public final void destroyItem(ViewGroup container, int position, Object object) {
      // Clearing the reference makes the caption loop in onOptionsItemSelected skip this page.
      super.destroyItem(container, position, object);
      WeakReference<Fragment> fragmentRef = this.fragments.get(position);
      if(fragmentRef != null) {
        fragmentRef.clear();
      }

    }

    public final int getCount() {
      return Gallery115409_Content.this.getResources().getStringArray(R.array.Gallery115409_photo_files).length;
    }

    public final Fragment getItem(int position) {
      // Title, caption and file are read at the same index, so the titles and captions arrays must
      // be at least as long as the files array. The current caption state and the image cache are
      // handed to each new fragment.
      PhotoViewerFragment fragment = null;
      Resources resources = Gallery115409_Content.this.getResources();
      if(resources != null) {
        String[] files = resources.getStringArray(R.array.Gallery115409_photo_files);
        String[] titles = resources.getStringArray(R.array.Gallery115409_photo_titles);
        String[] captions = resources.getStringArray(R.array.Gallery115409_photo_captions);
        if(files != null && titles != null && captions != null) {
          String path = "Gallery115409/gallery_407297_374273_115409/" + files[position];
          String title = titles[position];
          String caption = captions[position];
          fragment = PhotoViewerFragment.newInstance(path, title, caption, Gallery115409_Content.this.captionsShown, Gallery115409_Content.this.imageCache);
        }
      }

      return fragment;
    }

    public final Object instantiateItem(ViewGroup container, int position) {
      // The fragment may be new from getItem or one already held by the fragment manager; either
      // way it replaces any reference stored for this position.
      Object fragment = super.instantiateItem(container, position);
      if(fragment != null) {
        PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment)fragment;
        WeakReference<Fragment> fragmentRef = this.fragments.get(position);
        if(fragmentRef != null) {
          fragmentRef.clear();
        }

        this.fragments.put(position, new WeakReference<Fragment>(photoViewerFragment));
      }

      return fragment;
    }
  }

  /**
   * Shows the success message only when this activity wrote the wallpaper itself, then clears the
   * flag so a later change from elsewhere stays silent.
   */
  private final class WallpaperReceiver extends BroadcastReceiver {
    private WallpaperReceiver() {
    }

    public final void onReceive(Context context, Intent intent) {
      if(Gallery115409_Content.this.wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        Gallery115409_Content.this.wallpaperPending = false;
      }

    }
  }
}
