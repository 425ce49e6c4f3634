/*
 * Loads, decodes, caches and rounds bitmaps for Android image views from three sources: network
 * urls, files on disk and app resources. The synchronous decode and getBitmapFor methods check the
 * memory cache behind BitmapManagerHelper first. On a miss they decode in two passes: one reads
 * only the image bounds, and a second decodes subsampled pixels. The result is stored under a key
 * made of the url or path plus an optional config suffix. The asynchronous load methods record the
 * key each ImageView wants in viewKeys, then either set a cached bitmap at once or show the
 * placeholder and submit a task with a view-bound handler to a shared executor. The placeholder
 * and default bitmaps are fields that callers set before loading.
 */
package com.welretor.util.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;

/**
 * Each instance owns its view map and its fallback bitmaps. The memory cache is reached only
 * through static BitmapManagerHelper calls, so it is not tied to an instance. Cache keys built in
 * one method must match the keys built in another for a cached bitmap to be found.
 */
public class BitmapManager {

	/**
	 * 8888 ARGB_8888
	 * 4444 ARGB_4444
	 * 565  RGB_565
	 * AH8  ALPHA_8 Each pixel is stored as a single translucency (alpha) value. 
	 */
	public final static String B_8888 = "BC_8888";
	/**
	 * Like B_8888 above, each suffix is appended to a url or path, so the same image decoded with
	 * different pixel configs sits under separate cache keys, for example url + "BC_565".
	 */
	public final static String B_4444 = "BC_4444";
	public final static String B_565  = "BC_565";
	public final static String B_AH8  = "BC_AH8";
	
	/**
	 * Values accepted by the bitmapConfig and scaleType parameters. The if-chains send any value
	 * outside 0 to 3 to RGB_565. The switches leave their key part null for such a value.
	 */
	public final static int BC_8888 = 0;
	public final static int BC_4444 = 1;
	public final static int BC_565  = 2;
	public final static int BC_AH8  = 3;
	
	/**
	 * maps each view to the key of the bitmap it should show
	 * The key can be urls or path depend on different load method .
	 */
	Map<ImageView, String> viewKeys = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	
	/**
	 * thread pool
	 */
	private final ExecutorService executor = MyExecutorService.getInstance().getExecutorService();
	
	/**
	 * returned when a local or resource bitmap cannot be decoded
	 * */
	Bitmap defaultBitmap;

	/**
	 * shown in the view when a load gives no bitmap; when null the handlers show defaultBitmap
	 */
	Bitmap errorBitmap;
	
	/**
	 * shown in the view while the real bitmap is loading
	 */
	Bitmap placeholder;	
	
	
	//----------------------------------------------- Bitmap ROUND-----------------------------------------------------------------
	
	/**
	 * createRoundBitmap 
	 * 
	 * @return round bitmap
	 * */
	Bitmap createRoundBitmap(Bitmap src, int minReqSize , String url){
		// Makes a rounded-corner copy of src: it draws an opaque round rectangle, then paints src
		// through it, and caches both the scaled source and the result. It returns null if an
		// error occurs before the output bitmap is allocated.
		Bitmap bmp = null ;
		try{
			// A source that is not exactly minReqSize square is stretched without filtering, so a
			// 300x200 source with minReqSize 100 becomes 100x100 and loses its aspect ratio. A
			// minReqSize of 0 or less makes createScaledBitmap throw, the catch below absorbs it,
			// and null is returned.
			if (src.getWidth() != minReqSize || src.getHeight() != minReqSize ){
				src = Bitmap.createScaledBitmap(src, minReqSize, minReqSize, false);
			}
			// ARGB_4444 keeps an alpha channel, which lets the corners cut away below stay
			// transparent.
			bmp = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(bmp);			
	        final Paint paint = new Paint();
	        final Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());  
	        final Rect rect2 = rect ;
	        paint.setAntiAlias(true);
	        paint.setFilterBitmap(true);
	        paint.setDither(true);
	        // Clearing to fully transparent means every pixel outside the round rectangle keeps
	        // zero alpha through the SRC_IN pass.
	        canvas.drawARGB(0, 0, 0, 0);
	        // Only this paint's coverage matters, because the six-digit colour parses as fully
	        // opaque and SRC_IN later replaces its colour with the source pixels.
	        paint.setColor(Color.parseColor("#BAB399"));
	        RectF rectF = new RectF();
	        rectF.left = 0f;
	        rectF.top = 0f;
	        rectF.right =  src.getWidth();
	        rectF.bottom = src.getHeight();
	        // The corner radius is a fixed 20 pixels whatever the size, so a minReqSize of 40
	        // gives corners that meet and a near-circle, while 400 gives only slightly rounded
	        // corners.
	        canvas.drawRoundRect(rectF,20, 20, paint);
	        // SRC_IN keeps source pixels only where the destination already has alpha, which is
	        // exactly the area covered by the round rectangle.
	        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	        // One Rect serves as both source and destination because, after scaling, src and bmp
	        // have the same size.
	        canvas.drawBitmap(src , rect , rect2, paint);
	        // The suffix "1" stores the scaled square source and "2" stores the rounded result;
	        // loadBitmapForRounded reads the "2" entry.
	        addBitmapToMemoryCache(url + "1", src);
	        addBitmapToMemoryCache(url + "2" , bmp);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		return bmp ;
	}
	
	
	/**
	 * createRoundBitmap 
	 * 
	 * @return round bitmap
	 * */
	Bitmap createRoundBitmapWithConfig(Bitmap src, int minReqSize , String url , int bitmapConfig){
		// Does the same rounding as createRoundBitmap, except the output bitmap uses the pixel
		// config chosen by bitmapConfig.
		Bitmap bmp = null ;
		try{
			if (src.getWidth() != minReqSize || src.getHeight() != minReqSize ){
				src = Bitmap.createScaledBitmap(src, minReqSize, minReqSize, false);
			}
			// Only the ARGB configs keep colour and alpha together. RGB_565 has no alpha, so the
			// corners cannot be transparent. ALPHA_8 keeps only alpha, so the picture's colours
			// are dropped.
			if (bitmapConfig == BC_4444){
				bmp = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_4444);
			}else if (bitmapConfig == BC_8888){
				bmp = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
			}else if (bitmapConfig == BC_AH8){
				bmp = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ALPHA_8);
			}else{
				bmp = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.RGB_565);
			}
			
			Canvas canvas = new Canvas(bmp);			
	        final Paint paint = new Paint();
	        final Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());  
	        final Rect rect2 = rect ;
	        paint.setAntiAlias(true);
	        paint.setFilterBitmap(true);
	        paint.setDither(true);
	        canvas.drawARGB(0, 0, 0, 0);
	        paint.setColor(Color.parseColor("#BAB399"));
	        RectF rectF = new RectF();
	        rectF.left = 0f;
	        rectF.top = 0f;
	        rectF.right =  src.getWidth();
	        rectF.bottom = src.getHeight();
	        canvas.drawRoundRect(rectF,20, 20, paint);
	        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	        canvas.drawBitmap(src , rect , rect2, paint);
	        // loadBitmapForRounded with a scaleType looks up url + suffix + "2". It finds this
	        // bitmap only if the url passed here already ends with that same suffix.
	        addBitmapToMemoryCache(url + "1", src);
	        addBitmapToMemoryCache(url + "2" , bmp);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		return bmp ;
	}

	// ----------------------------------------------- BITMAP Configuration -----------------------------------------------------------------

	/**
	 * get the bitmap by url
	 * 
	 * @return bitmap
	 * */
	final Bitmap decodeUrlBitmap(String url) {
		// Decodes a network image as RGB_565 with its longer side brought down by a clamped sample
		// size, and caches it under the bare url. That key is shared with loadBitmap(url, view)
		// and getBitmapForUrl(url, path, filename), so all three reuse one entry.
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With this flag set, BitmapFactory returns no pixels and only fills outWidth and
			// outHeight, which the sample size below is computed from.
			options.inJustDecodeBounds = true;
			// memory cache first
			bitmap = BitmapManagerHelper.getBitmapFromMemCache(url);
			if (bitmap == null) {
				try {
					// read the bounds of the url's bitmap
					decodeUrlStream(url, options);
					int sampleSize = 0;
					// The longer side is divided by 550 and truncated. A 2000x1500 image gives 3,
					// a 1200-high image gives 2, and a 500-high image stays 0, which the clamp
					// turns into 1.
					if (options.outHeight >= options.outWidth) {
						if (options.outHeight >= 550) {
							sampleSize = (int) (options.outHeight / 550f);
						}
					} else {
						if (options.outWidth >= 550) {
							sampleSize = (int) (options.outWidth / 550f);
						}
					}
					// keep the sample size between 1 and 3
					if (sampleSize <= 0) {sampleSize = 1;}else if(sampleSize > 3) { sampleSize = 3;}
					// BitmapFactory rounds inSampleSize down to a power of two, so a clamped 3
					// decodes like 2 and a 2000-pixel side comes out near 1000.
					options.inSampleSize = sampleSize;
					options.inJustDecodeBounds = false;
					// RGB_565 uses two bytes per pixel and no alpha, which halves memory compared
					// with ARGB_8888.
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inPurgeable = true;
					options.inInputShareable = true;
					// This is the real decode on a fresh stream, using the sample size and config
					// set above.
					bitmap = decodeUrlStream(url, options);
					addBitmapToMemoryCache(url, bitmap);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * get the bitmap by url
	 * 
	 * @return bitmap
	 * */
	Bitmap decodeUrlBitmapWithConfig(String url ,int minReqSize ,  int bitmapConfig) {
		// Does the same as decodeUrlBitmap, but the caller chooses the target size and pixel
		// config, and the cache key carries the config suffix. For a bitmapConfig outside 0 to 3,
		// cacheKey stays null and that null is used for both lookup and store.
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			String cacheKey = null ;
			switch (bitmapConfig) {
			case BC_8888:
				cacheKey = url + B_8888 ;
				break;
			case BC_4444:
				cacheKey = url + B_4444 ;
				break;
			case BC_565:
				cacheKey = url + B_565 ;
				break;
			case BC_AH8:
				cacheKey = url + B_AH8 ;
				break;
			default:
				break;
			}
			
			// memory cache first
			bitmap = BitmapManagerHelper.getBitmapFromMemCache(cacheKey);
			if (bitmap == null) {
				try {

					// read the bounds of the url's bitmap
					decodeUrlStream(url, options);
					int sampleSize = 0;
					// A minReqSize of 0 selects the default bound of 550. Otherwise the longer
					// side is divided by minReqSize: 900x600 with minReqSize 200 gives 4.5,
					// truncated to 4 and clamped to 3.
					if ( minReqSize != 0) {
						if (options.outHeight >= options.outWidth) {
							if (options.outHeight >= minReqSize) {
								sampleSize = (int) ((float) options.outHeight / (float) minReqSize);
							}
						} else {
							if (options.outWidth >= minReqSize) {
								sampleSize = (int) ((float) options.outWidth / (float) minReqSize);
							}
						}
					} else {
						if (options.outHeight >= options.outWidth) {
							if (options.outHeight >= 550) {
								sampleSize = (int) (options.outHeight / 550f);
							}
						} else {
							if (options.outWidth >= 550) {
								sampleSize = (int) (options.outWidth / 550f);
							}
						}
					}
					// keep the sample size between 1 and 3
					if (sampleSize <= 0) {
						sampleSize = 1;
					}else if (sampleSize > 3) {
						sampleSize = 3;
					}
					options.inSampleSize = sampleSize;
					options.inJustDecodeBounds = false;
					// The decode config follows bitmapConfig, and unknown values fall back to
					// RGB_565, so an unknown value decodes like BC_565 but caches under the null
					// key.
					if (bitmapConfig == BC_4444) {
						options.inPreferredConfig = Bitmap.Config.ARGB_4444;
					}else if (bitmapConfig == BC_8888) {
						options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					}else if (bitmapConfig == BC_AH8) {
						options.inPreferredConfig = Bitmap.Config.ALPHA_8;
					}else {
						options.inPreferredConfig = Bitmap.Config.RGB_565;
					}					
					
					options.inPurgeable = true;
					options.inInputShareable = true;
					bitmap = decodeUrlStream(url, options);
					// The suffixed key keeps this bitmap apart from the RGB_565 entry that
					// decodeUrlBitmap stores under the bare url.
					addBitmapToMemoryCache(cacheKey, bitmap);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}
	
	/**
	 * get the bitmap by path
	 * 
	 * @return bitmap
	 * */

	private static Bitmap decodeLocalBitmap(String path,
			BitmapFactory.Options options) {
		// Decodes the file at path, or returns null when the file does not exist. A non-null
		// options is expected to arrive with inJustDecodeBounds set, as getBitmapForLocal does, so
		// the first pass only measures the image. A null options skips measuring and decodes full
		// size as RGB_565 from a single stream.
		Bitmap bitmap = null;

		try {
			File file = new File(path);
			if (file.exists()) {
				if (options != null) {
					FileInputStream stream = new FileInputStream(file);
					try {
						// This bounds pass reads the first stream to its end, which is why the
						// pixel decode below opens a new one.
						BitmapFactory.decodeStream(stream, null, options);
						// Starting at 1 instead of 0 changes nothing, because the clamp below maps
						// 0 to 1 anyway.
						int sampleSize = 1;
						if (options.outHeight >= options.outWidth) {
							if (options.outHeight >= 550) {
								sampleSize = (int) (options.outHeight / 550f);
							}
						} else {
							if (options.outWidth >= 550) {
								sampleSize = (int) (options.outWidth / 550f);
							}
						}
						if (sampleSize <= 0) {
							sampleSize = 1;
						}else if(sampleSize > 3) {
							sampleSize = 3;
						}
						options.inSampleSize = sampleSize;
						options.inJustDecodeBounds = false;
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						options.inPurgeable = true;
						options.inInputShareable = true;
						// decodeFileStream opens and closes its own stream, so the sized decode
						// starts from the first byte of the file.
						bitmap = decodeFileStream(file, options);
						// The decoded result, or null, is printed to standard output on every
						// sized decode.
						System.out.println("bitmap:" + bitmap);
					} catch (OutOfMemoryError e) {
						bitmap.recycle();
						System.gc();
						System.runFinalization();
						try {
							bitmap = BitmapFactory.decodeStream(stream, null, options);
						} catch (OutOfMemoryError ee) {
							bitmap.recycle();
							System.gc();
							System.runFinalization();
						}
					} finally {
						stream.close();
					}

				} else {
					// With no options given, a fresh RGB_565 set is made without bounds reading or
					// subsampling, so the whole image is decoded at full size.
					options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inPurgeable = true;
					options.inInputShareable = true;
					FileInputStream stream = new FileInputStream(file);
					try {
						bitmap = BitmapFactory.decodeStream(stream, null, options);
					} catch (OutOfMemoryError e) {
						bitmap.recycle();
						System.gc();
					} finally {
						stream.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}


	/**
	 * get the bitmap by path
	 * 
	 * @return bitmap
	 * */

	private static Bitmap decodeLocalBitmapWithConfig(String path,
			BitmapFactory.Options options ,int minReqSize , int bitmapConfig) {
		// Does the same as decodeLocalBitmap, but minReqSize and bitmapConfig choose the sample
		// size bound and the pixel config.
		Bitmap bitmap = null;

		try {
			File file = new File(path);
			if (file.exists()) {
				if (options != null) {
					FileInputStream stream = new FileInputStream(file);
					try {
						BitmapFactory.decodeStream(stream, null, options);
						int sampleSize = 0;

						// A minReqSize of 0 falls back to 550. A 3000x1000 image with minReqSize
						// 1000 gives 3, and with minReqSize 2000 gives 1.
						if (minReqSize != 0) {
							if (options.outHeight >= options.outWidth) {
								if (options.outHeight >= minReqSize) {
									sampleSize = (int) ((float) options.outHeight / (float) minReqSize);
								}
							} else {
								if (options.outWidth >= minReqSize) {
									sampleSize = (int) ((float) options.outWidth / (float) minReqSize);
								}
							}
						} else {
							if (options.outHeight >= options.outWidth) {
								if (options.outHeight >= 550) {
									sampleSize = (int) (options.outHeight / 550f);
								}
							} else {
								if (options.outWidth >= 550) {
									sampleSize = (int) (options.outWidth / 550f);
								}
							}
						}
						if (sampleSize <= 0) {
							sampleSize = 1;
						}else if(sampleSize > 3) {
							sampleSize = 3;
						}
						options.inSampleSize = sampleSize;
						options.inJustDecodeBounds = false;
						
						// Any bitmapConfig other than the three named values decodes as RGB_565.
						if (bitmapConfig == BC_4444) {
							options.inPreferredConfig = Bitmap.Config.ARGB_4444;
						}else if (bitmapConfig == BC_8888) {
							options.inPreferredConfig = Bitmap.Config.ARGB_8888;
						}else if (bitmapConfig == BC_AH8) {
							options.inPreferredConfig = Bitmap.Config.ALPHA_8;
						}else {
							options.inPreferredConfig = Bitmap.Config.RGB_565;
						}					
						
						options.inPurgeable = true;
						options.inInputShareable = true;
						bitmap = decodeFileStream(file, options);
					} catch (OutOfMemoryError e) {
						bitmap.recycle();
						System.gc();
						System.runFinalization();
						try {
							bitmap = BitmapFactory.decodeStream(stream, null, options);
						} catch (OutOfMemoryError ee) {
							bitmap.recycle();
							System.gc();
							System.runFinalization();
						}
					} finally {
						stream.close();
					}

				} else {

					// Without caller options there is no bounds pass, so the config is applied but
					// the image is decoded at full size.
					options = new BitmapFactory.Options();
					if (bitmapConfig == BC_4444) {
						options.inPreferredConfig = Bitmap.Config.ARGB_4444;
					}else if (bitmapConfig == BC_8888) {
						options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					}else if (bitmapConfig == BC_AH8) {
						options.inPreferredConfig = Bitmap.Config.ALPHA_8;
					}else {
						options.inPreferredConfig = Bitmap.Config.RGB_565;
					}					
					
					options.inPurgeable = true;
					options.inInputShareable = true;

					FileInputStream stream = new FileInputStream(file);
					try {
						bitmap = BitmapFactory.decodeStream(stream, null, options);
					} catch (OutOfMemoryError e) {
						bitmap.recycle();
						System.gc();
					} finally {
						stream.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	

	/**
	 * get the bitmap by path
	 * 
	 * @return bitmap
	 * */

	private static Bitmap decodeFolderBitmap(String folder, String fileName,
			BitmapFactory.Options options) {

		// Decodes folder + fileName using the same steps as decodeLocalBitmap. The two parts are
		// joined with no separator, so "cache/" + "a.jpg" gives "cache/a.jpg", while "cache" +
		// "a.jpg" gives "cachea.jpg".
		Bitmap bitmap = null;

		try {
			String path = folder + fileName;
			File file = new File(path);
			if (file.exists()) {
				if (options != null) {
					FileInputStream stream = new FileInputStream(file);
					try {
						// The caller's options carry inJustDecodeBounds, so this pass only fills
						// outWidth and outHeight.
						BitmapFactory.decodeStream(stream, null, options);
						int sampleSize = 1;
						if (options.outHeight >= options.outWidth) {
							if (options.outHeight >= 550) {
								sampleSize = (int) (options.outHeight / 550f);
							}
						} else {
							if (options.outWidth >= 550) {
								sampleSize = (int) (options.outWidth / 550f);
							}
						}
						if (sampleSize <= 0) {
							sampleSize = 1;
						}else if(sampleSize > 3) {
							sampleSize = 3;
						}
						options.inSampleSize = sampleSize;
						options.inJustDecodeBounds = false;
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						options.inPurgeable = true;
						options.inInputShareable = true;
						// A second stream is opened because the bounds pass has already consumed
						// the first.
						bitmap = decodeFileStream(file, options);
						System.out.println("bitmap:" + bitmap);
					} catch (OutOfMemoryError e) {
						bitmap.recycle();
						System.gc();
						System.runFinalization();
						try {
							bitmap = BitmapFactory.decodeStream(stream, null,options);
						} catch (OutOfMemoryError ee) {
							bitmap.recycle();
							System.gc();
							System.runFinalization();
						}
					} finally {
						stream.close();
					}

				} else {
					options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inPurgeable = true;
					options.inInputShareable = true;
					FileInputStream stream = new FileInputStream(file);
					try {
						bitmap = BitmapFactory.decodeStream(stream, null, options);
					} catch (OutOfMemoryError e) {
						bitmap.recycle();
						System.gc();
					} finally {
						stream.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * get the bitmap by path
	 * 
	 * @return bitmap
	 * */
	private static Bitmap decodeFolderBitmapWithConfig(String folder, String fileName,
			BitmapFactory.Options options , int minReqSize , int bitmapConfig) {
		// Decodes folder + fileName like decodeLocalBitmapWithConfig. The caller's minReqSize sets
		// the sample size bound, with 0 meaning 550, and bitmapConfig sets the pixel config.
		Bitmap bitmap = null;

		try {
			String path = folder + fileName;
			File file = new File(path);
			if (file.exists()) {
				if (options != null) {
					FileInputStream stream = new FileInputStream(file);
					try {
						BitmapFactory.decodeStream(stream, null, options);
						int sampleSize = 0;
						if (minReqSize != 0) {
							if (options.outHeight >= options.outWidth) {
								if (options.outHeight >= minReqSize) {
									sampleSize = (int) ((float) options.outHeight / (float) minReqSize);
								}
							} else {
								if (options.outWidth >= minReqSize) {
									sampleSize = (int) ((float) options.outWidth / (float) minReqSize);
								}
							}
						} else {
							if (options.outHeight >= options.outWidth) {
								if (options.outHeight >= 550) {
									sampleSize = (int) (options.outHeight / 550f);
								}
							} else {
								if (options.outWidth >= 550) {
									sampleSize = (int) (options.outWidth / 550f);
								}
							}
						}
						if (sampleSize <= 0) {
							sampleSize = 1;
						}else if(sampleSize > 3) {
							sampleSize = 3;
						}
						options.inSampleSize = sampleSize;
						options.inJustDecodeBounds = false;
						
						if (bitmapConfig == BC_4444) {
							options.inPreferredConfig = Bitmap.Config.ARGB_4444;
						}else if (bitmapConfig == BC_8888) {
							options.inPreferredConfig = Bitmap.Config.ARGB_8888;
						}else if (bitmapConfig == BC_AH8) {
							options.inPreferredConfig = Bitmap.Config.ALPHA_8;
						}else {
							options.inPreferredConfig = Bitmap.Config.RGB_565;
						}					
						
						options.inPurgeable = true;
						options.inInputShareable = true;
						// The sized decode runs on its own stream; a null result, for example from
						// an unreadable format, is returned as null.
						bitmap = decodeFileStream(file, options);
					} catch (OutOfMemoryError e) {
						bitmap.recycle();
						System.gc();
						System.runFinalization();
						try {
							bitmap = BitmapFactory.decodeStream(stream, null,options);
						} catch (OutOfMemoryError ee) {
							bitmap.recycle();
							System.gc();
							System.runFinalization();
						}
					} finally {
						stream.close();
					}

				} else {

					// Without options there is no measuring step, so only the pixel config is
					// applied and the image is decoded at full size.
					options = new BitmapFactory.Options();
					if (bitmapConfig == BC_4444) {
						options.inPreferredConfig = Bitmap.Config.ARGB_4444;
					}else if (bitmapConfig == BC_8888) {
						options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					}else if (bitmapConfig == BC_AH8) {
						options.inPreferredConfig = Bitmap.Config.ALPHA_8;
					}else {
						options.inPreferredConfig = Bitmap.Config.RGB_565;
					}					
					options.inPurgeable = true;
					options.inInputShareable = true;

					FileInputStream stream = new FileInputStream(file);
					try {
						bitmap = BitmapFactory.decodeStream(stream, null, options);
					} catch (OutOfMemoryError e) {
						bitmap.recycle();
						System.gc();
					} finally {
						stream.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	

	/**
	 * Writes bitmap as a quality-100 JPEG to folder + fileName, creating missing folders, and
	 * returns that joined path. It returns null if any step throws, including when bitmap is null.
	 * An existing file is kept by createNewFile and then overwritten by the output stream. Read
	 * and write permission is granted to the owner.
	 */
	@SuppressLint("NewApi")
	private static String saveBitmapToFile(Bitmap bitmap, String folder,
			String fileName) {
		FileOutputStream fout = null;
		String path = folder + fileName;
		try {
			File folderFile = new File(folder);
			if (!folderFile.exists()) {
				folderFile.mkdirs();
			}
			File file = new File(path);
			file.createNewFile();
			file.canExecute();
			file.setReadable(true, true);
			file.setWritable(true, true);
			fout = new FileOutputStream(file);
			// JPEG has no alpha channel, so transparent areas such as rounded corners are not kept
			// in the saved file.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fout != null) {
				try {
					fout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return path;
	}

	
	// ----------------------------------------------- Bitmap Util method -----------------------------------------------------------------

	/**
	 * get the bitmap by url, cached under the round key
	 * 
	 * @return bitmap
	 * */
	final Bitmap createRoundBitmapFromUrl(String url, int minReqSize, int bitmapConfig) {

		// Decodes a network image at the requested size and config, then caches it under the
		// config key plus "round"; no rounding is drawn here. A bitmapConfig outside 0 to 3 leaves
		// cacheKey null, and string concatenation then makes the key "nullround".
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			String cacheKey = null ;
			switch (bitmapConfig) {
			case BC_8888:
				cacheKey = url + B_8888 ;
				break;
			case BC_4444:
				cacheKey = url + B_4444 ;
				break;
			case BC_565:
				cacheKey = url + B_565 ;
				break;
			case BC_AH8:
				cacheKey = url + B_AH8 ;
				break;
			default:
				break;
			}
			// memory cache first
			bitmap = BitmapManagerHelper.getBitmapFromMemCache(cacheKey + "round");
			if (bitmap == null) {
				try {
					// read the bounds of the url's bitmap
					decodeUrlStream(url, options);
					int sampleSize = 0;
					// A minReqSize of 0 uses 550 as the bound; otherwise the longer side over
					// minReqSize, truncated and clamped to 1 to 3, gives the sample size.
					if ( minReqSize != 0) {
						if (options.outHeight >= options.outWidth) {
							if (options.outHeight >= minReqSize) {
								sampleSize = (int) ((float) options.outHeight / (float) minReqSize);
							}
						} else {
							if (options.outWidth >= minReqSize) {
								sampleSize = (int) ((float) options.outWidth / (float) minReqSize);
							}
						}
					} else {
						if (options.outHeight >= options.outWidth) {
							if (options.outHeight >= 550) {
								sampleSize = (int) (options.outHeight / 550f);
							}
						} else {
							if (options.outWidth >= 550) {
								sampleSize = (int) (options.outWidth / 550f);
							}
						}
					}
					// keep the sample size between 1 and 3
					if (sampleSize <= 0) {
						sampleSize = 1;
					}else if (sampleSize > 3) {
						sampleSize = 3;
					}
					options.inSampleSize = sampleSize;
					options.inJustDecodeBounds = false;
					if (bitmapConfig == BC_4444) {
						options.inPreferredConfig = Bitmap.Config.ARGB_4444;
					}else if (bitmapConfig == BC_8888) {
						options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					}else if (bitmapConfig == BC_AH8) {
						options.inPreferredConfig = Bitmap.Config.ALPHA_8;
					}else {
						options.inPreferredConfig = Bitmap.Config.RGB_565;
					}														
					options.inPurgeable = true;
					options.inInputShareable = true;
					bitmap = decodeUrlStream(url, options);
					// The bitmap is stored under the "round" key only, so
					// decodeUrlBitmapWithConfig's plain suffixed key is not filled by this call.
					addBitmapToMemoryCache(cacheKey + "round", bitmap);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}
	
	
	@SuppressLint("NewApi")
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// The method is public, so callers can seed the shared cache under keys of their own, for
		// example to match a key a load method looks up.
		BitmapManagerHelper.addBitmapToMemoryCache(key, bitmap);
	}

	/**
	 * Opens the url's content as a stream and decodes it with the given options, closing the
	 * stream in finally even when decoding throws. If the content is not an InputStream, the cast
	 * throws ClassCastException, which the callers catch as an Exception. With inJustDecodeBounds
	 * set, the result is null and only the sizes are filled.
	 */
	private static Bitmap decodeUrlStream(String url, BitmapFactory.Options options) throws IOException {
		InputStream in = (InputStream) new URL(url).getContent();
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	/**
	 * Gives each decode its own freshly opened file stream, so the position left by an earlier
	 * bounds pass does not matter.
	 */
	private static Bitmap decodeFileStream(File file, BitmapFactory.Options options) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	// ----------------------------------------------- Bitmap UTIL method -----------------------------------------------------------------

	public boolean compressToFile(Bitmap  bitmap, Bitmap.CompressFormat format , String Path , int quality){
		// All three compressToFile overloads hand the work to BitmapManagerHelper and return its
		// success flag unchanged.
		return BitmapManagerHelper.compressToFile(bitmap, format, Path, quality);
	}
	
	public boolean compressToFile(Bitmap  bitmap, Bitmap.CompressFormat format , File file , int quality){
		return BitmapManagerHelper.compressToFile(bitmap, format, file, quality);
	}
	
	public boolean compressToFile(Bitmap  bitmap, Bitmap.CompressFormat format , String dirPath , String Path , int quality){
		return BitmapManagerHelper.compressToFile(bitmap, format, dirPath, Path, quality);
	}
	
	/**
	 *    create a new bitmap to save 
	 * */
	public String createNewBitmapAndSave( Bitmap  src , String music , float addscale  , String dirPath , String Path){
		// Builds a composed bitmap through BitmapManagerHelper and saves it as JPEG under dirPath
		// + Path. It returns the saved path, or null if building or saving fails.
		Bitmap tmpBitmap = BitmapManagerHelper.getBitmapForResource(src, music, addscale);
		if (tmpBitmap == null){
			return null;
		}
		return saveBitmapToFile(tmpBitmap, dirPath, Path);
	}
	
	
	
	public String createNewBitmapAndSave( int width , int height ,  String str , Bitmap  imgbg , String dirPath , String Path){
		// Follows the same steps as the overload above, but the helper builds the image from a
		// size, a text and a background bitmap.
		Bitmap tmpBitmap = BitmapManagerHelper.getBitmapForResource(width, height, str, imgbg);
		if (tmpBitmap == null){
			return null;
		}
		return saveBitmapToFile(tmpBitmap, dirPath, Path);
	}
	
	
	/**
	 * create a new bitmap to show
	 * 
	 * @return Bitmap
	 * */
	public Bitmap createNewBitmap( Bitmap  src , String music , float addscale ){
		// Returns the helper's composed bitmap without saving it or caching it.
		return BitmapManagerHelper.getBitmapForResource(src, music, addscale);
	}
	
	
	public Bitmap createNewBitmap( int width , int height ,  String str , Bitmap  imgbg){
		return  BitmapManagerHelper.getBitmapForResource(width, height, str, imgbg);
	}
	
	// ----------------------------------------------- Bitmap ROUND load method -----------------------------------------------------------------
	
	public void loadBitmapForRounded(String url , String path, String filename, int minReqSize, int scaleType , ImageView view) {
		// Loads a rounded url image in the chosen config. The view is tagged with the bare url,
		// but the cache is checked under url + config suffix + "2". A scaleType outside 0 to 3
		// leaves cacheKey null, making the lookup key "null2".
		viewKeys.put(view, url);
		String cacheKey = null ;
		switch (scaleType) {
		case BC_8888:
			cacheKey = url + B_8888 ;
			break;
		case BC_4444:
			cacheKey = url + B_4444 ;
			break;
		case BC_565:
			cacheKey = url + B_565 ;
			break;
		case BC_AH8:
			cacheKey = url + B_AH8 ;
			break;
		default:
			break;
		}
		Bitmap cacheBitmap = BitmapManagerHelper.getBitmapFromMemCache(cacheKey + "2");
		if (cacheBitmap != null) {
			// A cache hit touches the view directly on the calling thread, so these load methods
			// are to be called on the Android main thread.
			view.setImageBitmap(cacheBitmap);
		} else {
			// show the placeholder until the bitmap is loaded
			view.setImageBitmap(placeholder);
			// The handler gets the bare url and the scaleType, not the suffixed cache key.
			MeasuredScaledImageHandler imageHandler = new MeasuredScaledImageHandler(this, view, url , scaleType);
			executor.submit( new UrlBitmapTask2(this, url , path, filename, minReqSize, scaleType , imageHandler));
		}
	}


	public void loadBitmapForRounded(String url , String path, String filename, ImageView view) {
		viewKeys.put(view, url);
		// This key matches the "2" entry that createRoundBitmap stores for the same url.
		Bitmap cacheBitmap = BitmapManagerHelper.getBitmapFromMemCache(url + "2");
		if (cacheBitmap != null) {
			view.setImageBitmap(cacheBitmap);
		} else {
			// show the placeholder until the bitmap is loaded
			view.setImageBitmap(placeholder);
			MeasuredRoundImageHandler imageHandler = new MeasuredRoundImageHandler(this, view , url);
			executor.submit( new UrlFetchTask(this, url , path, filename, imageHandler));
		}
	}


	public void loadBitmapForRoundAll(String url , ImageView view , int minReqSize , int scaleType) {
		viewKeys.put(view, url);
		// This overload looks up url + "round" with no config suffix, unlike the six-argument
		// overload, which includes it.
		Bitmap cacheBitmap = BitmapManagerHelper.getBitmapFromMemCache(url + "round");
		if (cacheBitmap != null) {
			view.setImageBitmap(cacheBitmap);
		} else {
			// show the placeholder until the bitmap is loaded
			view.setImageBitmap(placeholder);
			// minReqSize and scaleType go to the handler, while the task receives only the url.
			RoundImageHandler imageHandler = new RoundImageHandler(this, view , url ,minReqSize ,  scaleType );
			executor.submit( new BitmapLoadRunnable(this, url , imageHandler));
		}
	}
	
	public void loadBitmapForRoundAll(String url , ImageView view , int roundSize, int scaleType, int minReqSize, int bitmapConfig) {
		viewKeys.put(view, url);
		String cacheKey = null ;
		switch (bitmapConfig) {
		case BC_8888:
			cacheKey = url + B_8888 ;
			break;
		case BC_4444:
			cacheKey = url + B_4444 ;
			break;
		case BC_565:
			cacheKey = url + B_565 ;
			break;
		case BC_AH8:
			cacheKey = url + B_AH8 ;
			break;
		default:
			break;
		}
		// The key here is identical to the one createRoundBitmapFromUrl writes for the same url
		// and bitmapConfig.
		Bitmap cacheBitmap = BitmapManagerHelper.getBitmapFromMemCache(cacheKey + "round");
		if (cacheBitmap != null) {
			view.setImageBitmap(cacheBitmap);
		} else {
			// show the placeholder until the bitmap is loaded
			view.setImageBitmap(placeholder);
			// roundSize and scaleType configure the handler, while minReqSize and bitmapConfig
			// configure the task's decoding.
			RoundImageHandler imageHandler = new RoundImageHandler(this, view , url ,roundSize ,  scaleType );
			executor.submit( new BitmapLoadTask(this, url , minReqSize , bitmapConfig , imageHandler));
		}
	}

	
	// ----------------------------------------------- Bitmap PairKeyedTask method -----------------------------------------------------------------
	
	
	public void loadBitmap(String path, String filename, ImageView view) {
		// path + filename is the same key that getBitmapForLocal(path, filename) caches under, so
		// a bitmap read synchronously there is found here.
		viewKeys.put(view, path + filename);
		Bitmap cacheBitmap = BitmapManagerHelper.getBitmapFromMemCache(path + filename);
		if (cacheBitmap != null) {
			view.setImageBitmap(cacheBitmap);
		} else {
			// show the placeholder until the bitmap is loaded
			view.setImageBitmap(placeholder);
			PairKeyImageHandler imageHandler = new PairKeyImageHandler(this, view, path, filename);
			executor.submit(new LocalKeyBitmapTask(this, path, filename, imageHandler));
		}
	}


	public void loadBitmap(String path, String filename, int minReqSize, int scaleType, ImageView view) {
		viewKeys.put(view, path + filename );
		// A scaleType outside 0 to 3 leaves stType null, and the lookup key then ends in the text
		// "null".
		String stType = null ;
		switch (scaleType) {
		case BC_8888:
			stType = B_8888 ;
			break;
		case BC_4444:
			stType = B_4444 ;
			break;
		case BC_565:
			stType = B_565 ;
			break;
		case BC_AH8:
			stType = B_AH8 ;
			break;
		default:
			break;
		}
		// This key matches getBitmapForLocal(folder, fileName, minReqSize, bitmapConfig) only for
		// the four known values, because that method maps unknown configs to the B_565 suffix
		// instead.
		Bitmap cacheBitmap = BitmapManagerHelper.getBitmapFromMemCache(path + filename + stType);
		if (cacheBitmap != null) {
			view.setImageBitmap(cacheBitmap);
		} else {
			// show the placeholder until the bitmap is loaded
			view.setImageBitmap(placeholder);
			// The handler is given path and filename separately, while viewKeys holds them joined.
			UrlImageHandler2 imageHandler = new UrlImageHandler2(this, view, path, filename);
			executor.submit(new LocalKeyedSizedBitmapTask(this, path, filename, minReqSize, scaleType , imageHandler));
		}
	}
	
	
	// ----------------------------------------------- Bitmap LocalSized method -----------------------------------------------------------------
	
	public void loadBitmapForPath(String path, int minReqSize, int scaleType , ImageView view) {
		// The view is tagged with the bare path, but the cache is checked under the path plus the
		// config suffix.
		viewKeys.put(view, path);
		String stType = null ;
		switch (scaleType) {
		case BC_8888:
			stType = B_8888 ;
			break;
		case BC_4444:
			stType = B_4444 ;
			break;
		case BC_565:
			stType = B_565 ;
			break;
		case BC_AH8:
			stType = B_AH8 ;
			break;
		default:
			break;
		}
		// This is the same key getBitmapForLocal(path, minReqSize, bitmapConfig) stores for the
		// four known config values.
		Bitmap cacheBitmap = BitmapManagerHelper.getBitmapFromMemCache(path + stType );
		if (cacheBitmap != null) {
			view.setImageBitmap(cacheBitmap);
		} else {
			// show the placeholder until the bitmap is loaded
			view.setImageBitmap(placeholder);
			ReuseImageHandler imageHandler = new ReuseImageHandler(this, view, path);
			executor.submit(new LocalSizedBitmapTask(this, path, minReqSize, scaleType , imageHandler));
		}
	}
	
	
	// ----------------------------------------------- Bitmap LocalBitmap method -----------------------------------------------------------------
	
	public void loadBitmapForPath(String path, ImageView view) {
		viewKeys.put(view, path);
		// The bare path is the key getBitmapForLocal(path) caches under, so either method reuses
		// the other's decode.
		Bitmap cacheBitmap = BitmapManagerHelper.getBitmapFromMemCache(path);
		if (cacheBitmap != null) {
			view.setImageBitmap(cacheBitmap);
		} else {
			// show the placeholder until the bitmap is loaded
			view.setImageBitmap(placeholder);
			BareImageHandler imageHandler = new BareImageHandler(this, view, path);
			executor.submit(new LocalBitmapTask(this, path, imageHandler));
		}
	}
	
	// ----------------------------------------------- Bitmap LocalBitmap method -----------------------------------------------------------------

	/**
	 * get the bitmap by path
	 * 
	 * @return bitmap
	 * */

	public Bitmap getBitmapForLocal(String path) {
		// Returns the cached bitmap for path, or decodes the file synchronously and caches it. If
		// that fails, it returns defaultBitmap, or the placeholder when no default was set.
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;
			// This flag is what sends decodeLocalBitmap into its measuring and subsampling branch,
			// instead of a full-size decode.
			options.inJustDecodeBounds = true;
			bitmap = BitmapManagerHelper.getBitmapFromMemCache(path);
			if (bitmap != null) {
				return bitmap;
			}
			bitmap = decodeLocalBitmap(path, options);
			if (bitmap != null) {
				addBitmapToMemoryCache(path, bitmap);
				return bitmap;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The result is null only when both defaultBitmap and placeholder are unset.
		return defaultBitmap != null ? defaultBitmap : placeholder;
	}

	
	/**
	 * get the bitmap by path
	 * 
	 * @return bitmap
	 * */

	public Bitmap getBitmapForLocal(String path, int minReqSize , int bitmapConfig){
		// Behaves like getBitmapForLocal(path), but the pixel config and cache suffix follow
		// bitmapConfig, and minReqSize is passed to the sized decode.
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			String tmpAmpKey = null ;
			// Here any unknown bitmapConfig falls through to RGB_565 with the B_565 suffix, so it
			// shares the cache entry with an explicit BC_565 request.
			if (bitmapConfig == BC_4444) {
				options.inPreferredConfig = Bitmap.Config.ARGB_4444;
				tmpAmpKey = B_4444 ;
			}else if (bitmapConfig == BC_8888) {
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				tmpAmpKey = B_8888 ;
			}else if (bitmapConfig == BC_AH8) {
				options.inPreferredConfig = Bitmap.Config.ALPHA_8;
				tmpAmpKey = B_AH8 ;
			}else {
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				tmpAmpKey = B_565 ;
			}
			options.inPurgeable = true;
			options.inInputShareable = true;
			// Set together with the config above, this sends decodeLocalBitmapWithConfig into its
			// sizing branch, where the config is chosen again from bitmapConfig.
			options.inJustDecodeBounds = true;
			bitmap = BitmapManagerHelper.getBitmapFromMemCache(path + tmpAmpKey);
			if (bitmap != null) {
				return bitmap;
			}
			bitmap = decodeLocalBitmapWithConfig(path, options , minReqSize , bitmapConfig );
			if (bitmap != null) {
				addBitmapToMemoryCache(path + tmpAmpKey , bitmap);
				return bitmap;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defaultBitmap != null ? defaultBitmap : placeholder;
	}
	
	
	/**
	 * get the bitmap by path
	 * 
	 * @return bitmap
	 * */

	public Bitmap getBitmapForLocal(String path, String filename) {
		// Behaves like getBitmapForLocal(path), for a file named by folder and file name. Both the
		// cache key and the path are the plain concatenation of the two parts.
		String tmpPath = path + filename;
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inJustDecodeBounds = true;
			bitmap = BitmapManagerHelper.getBitmapFromMemCache(tmpPath);
			if (bitmap != null) {
				return bitmap;
			}
			bitmap = decodeFolderBitmap(path, filename, options);
			if (bitmap != null ) {
				addBitmapToMemoryCache(tmpPath, bitmap);
				return bitmap;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return defaultBitmap != null ? defaultBitmap : placeholder;
	}

	
	/**
	 * get the bitmap by folder and file name
	 * 
	 * @return bitmap
	 * */	
	public Bitmap getBitmapForLocal(String folder, String fileName , int minReqSize , int bitmapConfig) {
		// Combines the folder and file form with a caller-chosen size bound and pixel config; the
		// cache key is folder + fileName + config suffix.
		String tmpPath = folder + fileName;
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			String tmpAmpKey = null ;
			if (bitmapConfig == BC_4444) {
				options.inPreferredConfig = Bitmap.Config.ARGB_4444;
				tmpAmpKey = B_4444 ;
			}else if (bitmapConfig == BC_8888) {
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				tmpAmpKey = B_8888 ;
			}else if (bitmapConfig == BC_AH8) {
				options.inPreferredConfig = Bitmap.Config.ALPHA_8;
				tmpAmpKey = B_AH8 ;
			}else {
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				tmpAmpKey = B_565 ;
			}
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inJustDecodeBounds = true;
			// With unknown configs already mapped to B_565 above, this key is never built with a
			// null suffix.
			bitmap = BitmapManagerHelper.getBitmapFromMemCache(tmpPath + tmpAmpKey);
			if (bitmap != null) {
				return bitmap;
			}
			bitmap = decodeFolderBitmapWithConfig(folder, fileName , options , minReqSize , bitmapConfig);
			if (bitmap != null) {
				addBitmapToMemoryCache(tmpPath + tmpAmpKey , bitmap);
				return bitmap;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defaultBitmap != null ? defaultBitmap : placeholder;
	}
	
	
	// ----------------------------------------------- Bitmap Resource method -----------------------------------------------------------------
	
	/**
	 * decodeBitmapResouce
	 * 
	 * @return bitmap
	 * */

	public Bitmap getBitmapForResource(Context ctx, int resId) {
		// Decodes a resource at full size as RGB_565 and caches it under the resource id as text,
		// so resId 42 uses the key "42". No sample size is applied here.
		Bitmap bitmap = null;
		try {
			String cache = String.valueOf(resId);
			bitmap = BitmapManagerHelper.getBitmapFromMemCache(cache);
			if (bitmap != null) {
				return bitmap;
			} else {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inPurgeable = true;
				options.inInputShareable = true;
				try {
					bitmap = BitmapFactory.decodeStream(ctx.getResources().openRawResource(resId), null, options);
				} catch (OutOfMemoryError o) {
					bitmap.recycle();
					System.gc();
					System.runFinalization();
					try {
						bitmap = BitmapFactory.decodeStream(ctx.getResources().openRawResource(resId), null, options);
					} catch (OutOfMemoryError k) {
						k.printStackTrace();
						bitmap.recycle();
						System.gc();
						bitmap = null;
						System.runFinalization();
					}
				}
				// Only a successful decode is cached; otherwise the default or placeholder
				// fallback below is returned.
				if (bitmap != null) {
					addBitmapToMemoryCache(cache, bitmap);
					return bitmap;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defaultBitmap != null ? defaultBitmap : placeholder;
	}

	
	/**
	 * The cache key is the resource id alone, without a config suffix. It is therefore shared with
	 * the two-argument overload and with loadBitmap(ctx, resId, ...), and whichever decodes first
	 * decides the cached config.
	 */
	public Bitmap getBitmapForResource(Context ctx, int resId, int minReqSize,int bitmapConfig) {
		Bitmap bitmap = null;
		try {
			String cache = String.valueOf(resId);
			bitmap = BitmapManagerHelper.getBitmapFromMemCache(cache);
			if (bitmap != null) {	return bitmap;	} 
			else {	
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The decode config follows bitmapConfig, and unknown values use RGB_565; the
				// image is still decoded at full size.
				if (bitmapConfig == BC_4444) {
					options.inPreferredConfig = Bitmap.Config.ARGB_4444;
				}else if (bitmapConfig == BC_8888) {
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				}else if (bitmapConfig == BC_AH8) {
					options.inPreferredConfig = Bitmap.Config.ALPHA_8;
				}else {
					options.inPreferredConfig = Bitmap.Config.RGB_565;
				}					
				options.inPurgeable = true;
				options.inInputShareable = true;
				try {
					bitmap = BitmapFactory.decodeStream(ctx.getResources().openRawResource(resId), null, options);
				} catch (OutOfMemoryError o) {
					bitmap.recycle();
					System.gc();
					System.runFinalization();
					try {
						bitmap = BitmapFactory.decodeStream(ctx.getResources().openRawResource(resId), null, options);
					} catch (OutOfMemoryError k) {
						k.printStackTrace();
						bitmap.recycle();
						System.gc();
						bitmap = null;
						System.runFinalization();
					}
				}
				if (bitmap != null) {
					addBitmapToMemoryCache(cache, bitmap);
					return bitmap;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defaultBitmap != null ? defaultBitmap : placeholder;
	}

	
	// ----------------------------------------------- Bitmap URL method -----------------------------------------------------------------
	
	
	public Bitmap getBitmapForUrl(String url , String path , String filename) {
		// Returns the bitmap for url by checking the memory cache, then the saved file at path +
		// filename, then the network. A network result is written to that file as JPEG and cached
		// under the url. A file hit is returned without being put into the memory cache.
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			bitmap = BitmapManagerHelper.getBitmapFromMemCache(url);
			if (bitmap != null) {
				return bitmap;
			}
			// try the saved file before the network
			bitmap = decodeFolderBitmap(path, filename, options);
			
			if (bitmap == null) {
				// read the bounds of the url's bitmap
				decodeUrlStream(url, options);
				int sampleSize = 0;
				
				if (options.outHeight >= options.outWidth) {
					if (options.outHeight >= 550) {
						sampleSize = (int) (options.outHeight / 550f);
					}
				} else {
					if (options.outWidth >= 550) {
						sampleSize = (int) (options.outWidth / 550f);
					}
				}
				// keep the sample size between 1 and 3
				if (sampleSize <= 0) {
					sampleSize = 1;
				}else if (sampleSize > 3) {
					sampleSize = 3;
				}
				options.inSampleSize = sampleSize;
				options.inJustDecodeBounds = false;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inPurgeable = true;
				options.inInputShareable = true;
				bitmap = decodeUrlStream(url, options);
				// The saved copy lets later calls skip the network, but the save result is not
				// checked, so a failed write is only printed.
				saveBitmapToFile(bitmap, path, filename);
				
				addBitmapToMemoryCache(url, bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}
	
	/**
	 * Uses the same memory, file, network order as the overload above, but with a caller-chosen
	 * size bound and pixel config. The memory key is url + config suffix, and it stays null for a
	 * bitmapConfig outside 0 to 3.
	 */
	public Bitmap getBitmapForUrl(String url, String folder, String fileName, int minReqSize,  int bitmapConfig) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			String cacheKey = null ;
			switch (bitmapConfig) {
			case BC_8888:
				cacheKey = url + B_8888 ;
				break;
			case BC_4444:
				cacheKey = url + B_4444 ;
				break;
			case BC_565:
				cacheKey = url + B_565 ;
				break;
			case BC_AH8:
				cacheKey = url + B_AH8 ;
				break;
			default:
				break;
			}
			bitmap = BitmapManagerHelper.getBitmapFromMemCache(cacheKey);
			if (bitmap != null) {
				return bitmap;
			}
			// try the saved file before the network
			bitmap = decodeFolderBitmapWithConfig(folder, fileName, options , minReqSize, bitmapConfig);
			if (bitmap == null) {
				decodeUrlStream(url, options);						
				int sampleSize = 0;
				// A minReqSize of 0 uses the 550 bound. For example, a 1600x1200 image with
				// minReqSize 400 gives 4, which is clamped to 3.
				if ( minReqSize != 0) {							
					if (options.outHeight >= options.outWidth) {
						if (options.outHeight >= minReqSize) {
							sampleSize = (int) ((float) options.outHeight / (float) minReqSize);
						}
					} else {
						if (options.outWidth >= minReqSize) {
							sampleSize = (int) ((float) options.outWidth / (float) minReqSize);
						}
					}
				} else {
					if (options.outHeight >= options.outWidth) {
						if (options.outHeight >= 550) {
							sampleSize = (int) (options.outHeight / 550f);
						}
					} else {
						if (options.outWidth >= 550) {
							sampleSize = (int) (options.outWidth / 550f);
						}
					}
				}
				// keep the sample size between 1 and 3
				if (sampleSize <= 0) {
					sampleSize = 1;
				}else if (sampleSize > 3) {
					sampleSize = 3;
				}
				options.inSampleSize = sampleSize;							
				options.inJustDecodeBounds = false;
				if (bitmapConfig == BC_4444) {
					options.inPreferredConfig = Bitmap.Config.ARGB_4444;
				}else if (bitmapConfig == BC_8888) {
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				}else if (bitmapConfig == BC_AH8) {
					options.inPreferredConfig = Bitmap.Config.ALPHA_8;
				}else {
					options.inPreferredConfig = Bitmap.Config.RGB_565;
				}					
				options.inPurgeable = true;
				options.inInputShareable = true;
				bitmap = decodeUrlStream(url, options);
				// The saved file is JPEG whatever config was decoded, so any alpha is dropped on
				// disk.
				saveBitmapToFile(bitmap, folder, fileName);
				addBitmapToMemoryCache(cacheKey, bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
	    return bitmap;
	}
	
	
	public void loadBitmap(Context ctx, int resId, int minReqSize, int bitmapConfig, ImageView imageView) {
		// The view is tagged with the resource id as text, which is also the memory key both
		// getBitmapForResource overloads use.
		String cache = String.valueOf(resId);
		viewKeys.put(imageView, cache);
		Bitmap cacheBitmap = BitmapManagerHelper.getBitmapFromMemCache(cache);
		if (cacheBitmap != null) {
			imageView.setImageBitmap(cacheBitmap);
		} else {
			// show the placeholder until the bitmap is loaded
			imageView.setImageBitmap(placeholder);
			SizedImageHandler imageHandler = new SizedImageHandler(this, imageView, resId);
			// minReqSize and bitmapConfig travel to the task; the cache lookup above ignores them.
			executor.submit(new ResourceSizedBitmapTask(this, ctx, resId, minReqSize, bitmapConfig, imageHandler));
		}
	}

	
	public void loadBitmap(Context ctx, int resId, ImageView imageView) {
		String cache = String.valueOf(resId);
		// This is the same key as the sized resource overload, so a bitmap decoded by one is
		// reused by the other.
		viewKeys.put(imageView, cache);
		Bitmap cacheBitmap = BitmapManagerHelper.getBitmapFromMemCache(cache);
		if (cacheBitmap != null) {
			imageView.setImageBitmap(cacheBitmap);
		} else {
			// show the placeholder until the bitmap is loaded
			imageView.setImageBitmap(placeholder);
			ResourceIdImageHandler imageHandler = new ResourceIdImageHandler(this, imageView, resId);
			executor.submit(new ResourceIdBitmapTask(this, ctx, resId, imageHandler));
		}
	}

	
	public void loadBitmap(String url, ImageView view) {
		viewKeys.put(view, url);
		// The bare url key is shared with decodeUrlBitmap and getBitmapForUrl(url, path,
		// filename).
		Bitmap cacheBitmap = BitmapManagerHelper.getBitmapFromMemCache(url);
		if (cacheBitmap != null) {
			view.setImageBitmap(cacheBitmap);
		} else {
			// show the placeholder until the bitmap is loaded
			view.setImageBitmap(placeholder);
			UrlImageHandler imageHandler = new UrlImageHandler(this, view, url);
			executor.submit(new BitmapFetchTask(this, url, imageHandler));
		}
	}

	
	public void loadBitmap(String url, ImageView view, int minReqSize, int bitmapConfig) {
		viewKeys.put(view, url);
		String cacheKey = null ;
		switch (bitmapConfig) {
		case BC_8888:
			cacheKey = url + B_8888 ;
			break;
		case BC_4444:
			cacheKey = url + B_4444 ;
			break;
		case BC_565:
			cacheKey = url + B_565 ;
			break;
		case BC_AH8:
			cacheKey = url + B_AH8 ;
			break;
		default:
			break;
		}
		// This key matches decodeUrlBitmapWithConfig's key for the same url and bitmapConfig.
		Bitmap cacheBitmap = BitmapManagerHelper.getBitmapFromMemCache(cacheKey);
		if (cacheBitmap != null) {
			view.setImageBitmap(cacheBitmap);
		} else {
			// show the placeholder until the bitmap is loaded
			view.setImageBitmap(placeholder);
			DefaultImageHandler imageHandler = new DefaultImageHandler(this, view, url);
			executor.submit(new PrivateSizedBitmapTask(this, url, minReqSize, bitmapConfig, imageHandler));
		}
	}

	
	public void loadBitmap(String url, String path, String filename, ImageView view) {
		viewKeys.put(view, url);
		// The memory lookup uses the bare url, which getBitmapForUrl(url, path, filename) fills;
		// the file path only matters to the task.
		Bitmap cacheBitmap = BitmapManagerHelper.getBitmapFromMemCache(url);
		if (cacheBitmap != null) {
			view.setImageBitmap(cacheBitmap);
		} else {
			// show the placeholder until the bitmap is loaded
			view.setImageBitmap(placeholder);
			FilePathImageHandler imageHandler = new FilePathImageHandler(this, view, url);
			executor.submit(new UrlFetchTask( this, url , path, filename, imageHandler));
		}
	}
	
	public void loadBitmap(String url, String path, String filename , int minReqSize , int scaleType ,ImageView view) {
		viewKeys.put(view, url);
		String cacheKey = null ;
		switch (scaleType) {
		case BC_8888:
			cacheKey = url + B_8888 ;
			break;
		case BC_4444:
			cacheKey = url + B_4444 ;
			break;
		case BC_565:
			cacheKey = url + B_565 ;
			break;
		case BC_AH8:
			cacheKey = url + B_AH8 ;
			break;
		default:
			break;
		}
		// This is the suffixed key that getBitmapForUrl(url, folder, fileName, minReqSize,
		// bitmapConfig) stores under for the same config.
		Bitmap cacheBitmap = BitmapManagerHelper.getBitmapFromMemCache(cacheKey);
		if (cacheBitmap != null) {
			view.setImageBitmap(cacheBitmap);
		} else {
			// show the placeholder until the bitmap is loaded
			view.setImageBitmap(placeholder);
			CachedUrlImageHandler imageHandler = new CachedUrlImageHandler( this, view, url);
			executor.submit(new CachedUrlBitmapTask(this, url, path, filename, minReqSize, scaleType , imageHandler));
		}
	}

	
	/**
	 * Behaves like the overload above, plus optional hooks around the load. A null
	 * bitmapManangerCallback turns this into the plain cached-url load with a different task and
	 * handler.
	 */
	public void loadBitmap(String url, String path, String filename , int minReqSize , int scaleType ,ImageView view , BitmapManager.BitmapManangerCallback bitmapManangerCallback) {
		viewKeys.put(view, url);
		String cacheKey = null ;
		switch (scaleType) {
		case BC_8888:
			cacheKey = url + B_8888 ;
			break;
		case BC_4444:
			cacheKey = url + B_4444 ;
			break;
		case BC_565:
			cacheKey = url + B_565 ;
			break;
		case BC_AH8:
			cacheKey = url + B_AH8 ;
			break;
		default:
			break;
		}
		Bitmap cacheBitmap = BitmapManagerHelper.getBitmapFromMemCache(cacheKey);
		if (cacheBitmap != null) {
			// On a hit, loadBitmapAfter runs before the bitmap is set, so the callback sees the
			// view still showing its previous image.
			if ( bitmapManangerCallback != null){
				bitmapManangerCallback.loadBitmapAfter(view);
			}
			view.setImageBitmap(cacheBitmap);
		} else {
			// On a miss, loadBitmapBefor runs before the placeholder is set, and the callback is
			// then handed to the handler rather than called again here.
			if ( bitmapManangerCallback != null){
				bitmapManangerCallback.loadBitmapBefor(view);
			}
			// show the placeholder until the bitmap is loaded
			view.setImageBitmap(placeholder);
			CallbackImageHandler imageHandler = new CallbackImageHandler( this, view, url , bitmapManangerCallback );
			executor.submit(new UrlBitmapTask(this, url, path, filename, minReqSize, scaleType , imageHandler));
		}
	}
	
	//======================= Mangaer method =================================
	
	
	/**
	 * setDefaultBitmap, returned when a local or resource bitmap cannot be decoded
	 */
	public void setDefaultBitmap(Bitmap bitmap) {
		// This fallback is returned by the getBitmapForLocal and getBitmapForResource methods when
		// decoding fails; it is not used by the load methods.
		defaultBitmap = bitmap;
	}

	
	/**
	 * setPlaceholder, show the default place loading bitmap
	 */
	public void setPlaceholder(Bitmap bitmap) {
		// Every load method shows this bitmap on a cache miss; while it is null, a miss clears the
		// view instead.
		placeholder = bitmap;
	}


	/**
	 * told before a background load starts and once the bitmap is set
	 */
	public interface BitmapManangerCallback {
		/**
		 * Called on the caller's thread after a cache miss is found and before the placeholder is
		 * shown.
		 */
		void loadBitmapBefor(ImageView view);

		/**
		 * Called on the caller's thread on a cache hit, before the cached bitmap is set; on a
		 * miss, the callback is passed to CallbackImageHandler instead of being called here.
		 */
		void loadBitmapAfter(ImageView view);
	}

}
