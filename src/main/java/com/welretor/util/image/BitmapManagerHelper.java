/*
 * Static helpers for bitmap work: cropping images to a circle, scaling or allocating bitmaps,
 * decoding streams and assets, and compressing bitmaps to files. Results go into a shared memory
 * cache taken from the MyExecutorService singleton, with a second BitmapCache searched as a
 * fallback. Keyed lookups go through getBitmapFromMemory, except getBitmapFromCache, which reads
 * only the second cache. Stores go through addBitmapToMemoryCache, which only adds keys not
 * already found. Out-of-memory errors are caught and end in a null result; the resource methods
 * first collect garbage and retry once.
 */
package com.welretor.util.image;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapManagerHelper {

	/**
	 * Both caches are fetched once from the MyExecutorService singleton when the class loads, so
	 * every helper call shares the same instances.
	 */
	private static final BitmapCache bitmapCache = MyExecutorService.getInstance().getBitmapCache();
	private static final MyExecutorService.BitmapLruCache memoryCache = MyExecutorService.getInstance().getMemoryCache();

	/**
	 * Shorthands for the JPEG and PNG formats that callers can pass to compressToFile.
	 */
	public static final Bitmap.CompressFormat JPGE = Bitmap.CompressFormat.JPEG;
	public static final Bitmap.CompressFormat PNG = Bitmap.CompressFormat.PNG;

	/** 添加一个Bitmap到 mMemoryCache，如果对应key的entry已经存在，则不做任何事情。 */
	protected static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		System.out.println("mMemoryCache 缓存==============================: "+(memoryCache==null) );
		// The existence check also searches bitmapCache and copies any hit into memoryCache. In
		// that case the bitmap passed here is not stored, and the one already cached stays under
		// the key.
		if (getBitmapFromMemCache(key) == null) {
			memoryCache.put(key, bitmap);
		}
	}

	/**
	 * @param bitmap 需要压缩存储的图片
	 * @param compressFormat 图片压缩格式：Bitmap.CompressFormat.JPEG   Bitmap.CompressFormat.PNG
	 * @param toFile 压缩图片后流入新的输出文件
	 * @param maxKb 图片最大容量，单位kb,若传入值<=0,则默认为100
	 *
	 */
	protected static boolean compressToFile(Bitmap bitmap, Bitmap.CompressFormat compressFormat,  File toFile, int maxKb) {
		try {
			// Returns false without touching the file system when either the bitmap or the target
			// is null.
			if (bitmap == null || toFile==null) {
				return  false;
			}
			// Missing parent directories and the file itself are created first. A target that
			// names an existing directory then fails the isFile test, and the method returns
			// false.
			File parent = toFile.getParentFile();
			if (!parent.exists()) {
				parent.mkdirs();
			}
			if (!toFile.exists()) {
				toFile.createNewFile();
			}

			if (toFile.isFile()) {
				if(compressFormat==null){
					compressFormat = Bitmap.CompressFormat.JPEG;
				}

				if(maxKb<=0){
					maxKb = 100;
				}
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Only two quality levels are tried: 80, then 10 if the result exceeds maxKb, and
				// the second output is written whatever its size. The test uses whole kilobytes,
				// so with maxKb 100 a 103,000-byte result (100 after integer division) is kept. A
				// 104,448-byte result (102) triggers the retry. PNG ignores the quality value, so
				// for PNG the retry gives the same size.
				bitmap.compress(compressFormat, 80, baos);// 把位图以质量80压缩到baos中
				if (baos.toByteArray().length / 1024 > maxKb) { // 如果压缩后图片大于maxKb,以最低质量重新压缩
					baos.reset();// 重置baos即清空baos
					bitmap.compress(compressFormat, 10, baos);// 以质量10重新压缩，把压缩后的数据存放到baos中
				}
				FileOutputStream fos = new FileOutputStream(toFile);
				fos.write(baos.toByteArray());
				fos.flush();
				fos.close();
				baos.close();
				// After the write, the bitmap is cached under the file's absolute path, so a later
				// lookup by that path finds it without decoding the file.
				addBitmapToMemoryCache(toFile.getAbsolutePath(), bitmap);
				return true;
			}
		} catch (Exception e) {
			// Any failure, including I/O errors, is printed and ends in false.
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * @param bitmap 需要压缩存储的图片
	 * @param compressFormat 图片压缩格式：Bitmap.CompressFormat.JPEG   Bitmap.CompressFormat.PNG
	 * @param filePath 压缩图片后流入新的输出文件路径
	 * @param maxKb 图片最大容量，单位kb,若传入值<=0,则默认为100
	 *
	 */
	protected static boolean compressToFile(Bitmap bitmap, Bitmap.CompressFormat compressFormat,  String filePath, int maxKb) {
		File toFile = new File(filePath);
		return compressToFile(bitmap, compressFormat, toFile, maxKb);
	}

	/**
	 * @param bitmap 需要压缩存储的图片
	 * @param compressFormat 图片压缩格式：Bitmap.CompressFormat.JPEG   Bitmap.CompressFormat.PNG
	 * @param dir_path 压缩图片后流入新的输出文件目录
	 * @param filename 压缩图片后流入新的输出文件名称
	 * @param maxKb 图片最大容量，单位kb,若传入值<=0,则默认为100
	 *
	 * @return  boolean
	 */
	protected static boolean compressToFile(Bitmap bitmap, Bitmap.CompressFormat compressFormat, String dir_path, String filename, int maxKb) {

		// Directory and name are joined by plain concatenation, so dir_path must end with a
		// separator: "/data/img" plus "a.jpg" gives "/data/imga.jpg".
		File file = new File(dir_path + filename);
		return compressToFile(bitmap, compressFormat, file, maxKb);
	}

	/** 从assets目录中获取一个Bitmap */
	protected static Bitmap getBitmap(Context context, String filePath) {
		Bitmap result = null;
		AssetManager assetManager = context.getResources().getAssets();

		try {
			// Opens the path inside the app's assets. A missing asset is printed and yields null,
			// and decodeStream also returns null for data it cannot decode.
			InputStream inputStream = assetManager.open(filePath);
			result = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
		}catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Allocates an empty width x height bitmap with temp's config and caches it. The key argument
	 * is replaced by the numeric sum width + height + current time in milliseconds; for example,
	 * 100 x 200 gives the current millis plus 300. On an out-of-memory error it runs garbage
	 * collection and finalization and tries once more. If that also fails, the result is null.
	 */
	protected static Bitmap getBitmapForResource(int width, int height,String key, Bitmap temp) {
		Bitmap temp2 = null;
		key=String.valueOf(width + height+System.currentTimeMillis());
		Bitmap newBmp = getBitmapFromMemCache(key);
		if (newBmp == null) {
			try {
				newBmp = Bitmap.createBitmap(width, height, temp.getConfig());
				addBitmapToMemoryCache(key, newBmp);
				temp2 = newBmp;
			} catch (OutOfMemoryError e) {
				if (newBmp != null && !newBmp.isRecycled()) {
					newBmp.recycle();
					newBmp = null;
				}
				System.gc();
				System.runFinalization();
				try {
					newBmp = Bitmap.createBitmap(width, height, temp.getConfig());
					addBitmapToMemoryCache(key, newBmp);
					temp2 = newBmp;
				} catch (OutOfMemoryError e2) {
					if (newBmp != null && !newBmp.isRecycled()) {
						newBmp.recycle();
					} else {
						temp2 = newBmp;
					}
					System.gc();
					System.runFinalization();
				}
			}
		} else {
			temp2 = newBmp;
		}
		return temp2;
	}

	/**
	 * Returns a filtered copy of bitmap scaled by the same factor on both axes, and caches it. The
	 * key is a string, because a float plus a String concatenates: scale 1.5 with resId "a" gives
	 * a key starting "1.5a", followed by the current millis. A 200 x 100 bitmap at scale 0.5
	 * yields 100 x 50. It recovers from out-of-memory errors as the other overload does: one
	 * collection, one retry, then null.
	 */
	protected static  Bitmap getBitmapForResource( 	Bitmap bitmap,
													  String resId, float scale) {
		Bitmap temp2 = null;
		String key=String.valueOf(scale+resId+System.currentTimeMillis());
		Bitmap newBmp = getBitmapFromMemCache(key);

		if (newBmp == null) {

			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);

			try {
				newBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), matrix, true);
				addBitmapToMemoryCache(key, newBmp);
				temp2 = newBmp;
			} catch (OutOfMemoryError e) {
				if (newBmp != null && !newBmp.isRecycled()) {
					newBmp.recycle();
					newBmp = null;
				}
				System.gc();
				System.runFinalization();
				try {
					newBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
							bitmap.getHeight(), matrix, true);
					addBitmapToMemoryCache(key, newBmp);
					temp2 = newBmp;
				} catch (OutOfMemoryError e2) {
					if (newBmp != null && !newBmp.isRecycled()) {
						newBmp.recycle();
					} else {
						temp2 = newBmp;
					}
					System.gc();
					System.runFinalization();
				}
			}
		} else {
			temp2 = newBmp;
		}
		return temp2;
	}
	
	/**
	 * Returns the bitmap cached under key, or else decodes inputStream with opts and caches the
	 * result under key. On a cache hit the stream is left unread, and this method never closes it,
	 * so the caller still owns it. On out-of-memory it collects garbage once and returns null
	 * without retrying.
	 */
	protected static  Bitmap getBitmapForUrl(String key, InputStream inputStream,  Rect rect, BitmapFactory.Options opts){

		Bitmap temp = getBitmapFromMemCache(key);
		if(temp==null){
			try{
				temp  = BitmapFactory.decodeStream(inputStream, new Rect(),opts);
				addBitmapToMemoryCache(key, temp);
			} catch (OutOfMemoryError e) {
				if (temp != null && !temp.isRecycled()) {
					temp.recycle();
					temp = null;
				}
				System.gc();
			}	
		}
		return temp;		
	}
	
	/**
	 * Lookup entry point used by the other helpers; it adds nothing to getBitmapFromMemory.
	 */
	protected  static Bitmap getBitmapFromMemCache(String key) {
		return getBitmapFromMemory(key);
	}

	/**
	 * 从缓存内存中获取
	 * @param path	路径
	 * @return	位图
	 */
	protected static Bitmap getBitmapFromMemory(String path) {
		Bitmap bitmap = null ;
		// Both lookups lock memoryCache, so concurrent callers cannot interleave between the get,
		// remove and put steps.
		synchronized (memoryCache){
			bitmap = memoryCache.get(path);
			if (bitmap != null) {
				// A hit is removed and put back under the same key before being read again, so it
				// is re-inserted as the newest entry.
				memoryCache.remove(path);
				memoryCache.put(path, bitmap);
				return memoryCache.get(path);
			}
		}
		if (null == bitmap) {
			synchronized (memoryCache){
				// On a miss, bitmapCache is searched, and a hit there is copied into memoryCache
				// so the next lookup is served from memory.
				bitmap = MyExecutorService.getInstance().getBitmapCache().getBitmap(path);
				if( null !=bitmap){
					memoryCache.put(path, bitmap);
					bitmap = memoryCache.get(path);
				}
			}
		}
		return bitmap;
	}

	/**
	 * Loads an asset, crops it to a square and masks it to a circle with a white ring. A landscape
	 * image uses its centre square. For 201 x 100, clip is (201 - 100) / 2 = 50 by integer
	 * division, so columns 50 to 151 (101 pixels) are scaled into the 100 x 100 output. Any error,
	 * including a missing asset, leaves the result null.
	 */
	protected static Bitmap toRoundBitmap(Context context, String url) {
		Bitmap bitmap = null;
		try {
			Bitmap tempBitmap = getBitmap(context, url);
			int width = tempBitmap.getWidth();
			int height = tempBitmap.getHeight();
			float roundPx;
			float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
			// A portrait or square image gives a side equal to its width, taken from the top
			// block: 100 x 300 uses rows 0 to 100.
			if (width <= height) {
				roundPx = width / 2;
				top = 0;
				bottom = width;
				left = 0;
				right = width;
				height = width;
				dst_left = 0;
				dst_top = 0;
				dst_right = width;
				dst_bottom = width;
			} else {
				roundPx = height / 2;

				float clip = (width - height) / 2;

				left = clip;
				right = width - clip;
				top = 0;
				bottom = height;
				width = height;

				dst_left = 0;
				dst_top = 0;
				dst_right = height;
				dst_bottom = height;
			}
			try {
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

				final Canvas canvas = new Canvas(bitmap);
				final Paint paint = new Paint();
				final Rect src = new Rect((int) left, (int) top, (int) right,
						(int) bottom);
				final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right,
						(int) dst_bottom);

				final Rect src2 = new Rect((int) dst_left, (int) dst_top, (int) dst_right,
						(int) dst_bottom);

				final RectF rectF = new RectF(src2);
				paint.setAntiAlias(true);

				// Clears to transparent, then draws an opaque rounded rect whose corner radius is
				// half its side, which makes a circle. That circle is the mask for the SRC_IN draw
				// below.
				canvas.drawARGB(0, 0, 0, 0);
				paint.setColor(Color.WHITE);
				paint.setStrokeWidth(4);
				canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

				// Its important that this is SRC_IN.
				// This ensures only the image is visible where the two shapes
				// intersect.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				canvas.drawBitmap(tempBitmap, src, dst, paint);

				// Resetting the paint drops the transfer mode, so the ring draws normally over the
				// result. Its radius is one pixel under half the side, which keeps the 2-pixel
				// stroke inside the bitmap.
				paint.reset();
				paint.setColor(Color.WHITE);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(2);
				paint.setAntiAlias(true);
				canvas.drawCircle(width / 2, width / 2, width / 2 - 1, paint);

			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}
	
	/** 对原图片进行圆切 */
	protected static Bitmap toRoundBitmap(String key,Bitmap tempBitmap,  int width, int height) {
		
		Bitmap bitmap = null;
		try {
			
			float roundPx;
			float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
			if (width <= height) {
				roundPx = width / 2;
				top = 0;
				bottom = width;
				left = 0;
				right = width;
				height = width;
				dst_left = 0;
				dst_top = 0;
				dst_right = width;
				dst_bottom = width;
			} else {
				roundPx = height / 2;
				float clip = (width - height) / 2;

				left = clip;
				right = width - clip;
				top = 0;
				bottom = height;
				width = height;

				dst_left = 0;
				dst_top = 0;
				dst_right = height;
				dst_bottom = height;
			}
			try {		
				
				// A cached rounded bitmap skips all drawing. The lookup runs twice, once for the
				// test and once to take the value.
				if(getBitmapFromMemCache(key+"round")!=null){
					bitmap = getBitmapFromMemCache(key+"round");
				}else{
				
					Bitmap roundBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);

					final Canvas canvas = new Canvas(roundBitmap);
					final Paint paint = new Paint();
					final Rect src = new Rect((int) left, (int) top, (int) right,
							(int) bottom);
					final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right,
							(int) dst_bottom);
					
					final Rect src2 = new Rect((int) dst_left, (int) dst_top, (int) dst_right,
							(int) dst_bottom);

					final RectF rectF = new RectF(src2);
					paint.setAntiAlias(true);

					canvas.drawARGB(0, 0, 0, 0);
					paint.setColor(Color.WHITE);
					paint.setStrokeWidth(4);
					canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

					
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
					canvas.drawBitmap(tempBitmap, src, dst, paint);

					paint.reset();
					paint.setColor(Color.WHITE);
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(2);
					paint.setAntiAlias(true);
					canvas.drawCircle(height / 2, height / 2, height / 2 - 1, paint);
					
					// Both stores are skipped for keys already present, so whatever was first
					// stored under key and key + "round" stays in place.
					addBitmapToMemoryCache(key, tempBitmap);
					addBitmapToMemoryCache(key+"round", roundBitmap);
					bitmap = roundBitmap;
				}
				
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}


	/**
	 * Reads only bitmapCache, bypassing memoryCache; a null path returns null without a lookup.
	 */
	public Bitmap getBitmapFromCache(String path){
		Bitmap bitmap = null ;
		if( path!=null ) {
			bitmap = bitmapCache.getBitmap(path);
		}
		return bitmap;
	}

}
