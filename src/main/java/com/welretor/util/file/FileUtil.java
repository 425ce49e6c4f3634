/*
 * Creates, copies, lists and deletes files and folders, reporting problems to the user through
 * short Toasts and signalling failure with null or false. The create methods pick a root the way
 * the one-argument getRootPath does: external storage when mounted, otherwise the app cache
 * directory. They validate a slash-separated relative path, create each directory level in turn,
 * then create the file or confirm the folder. Folder deletion goes depth-first through
 * deleteRecursive. No state is held, so methods can be called in any order.
 */
package com.welretor.util.file;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class FileUtil {

  // 递归删除文件和文件夹
  private void deleteRecursive(File f) {
    if (f.isFile()) {
      f.delete();
    } else if (f.isDirectory()) {
      File childFiles[] = f.listFiles();
      // A null listFiles result, as on an I/O error, is treated like an empty directory. Otherwise
      // children are removed before the parent, because File.delete fails on a non-empty
      // directory.
      if (childFiles == null || childFiles.length == 0) {
        f.delete();
        return;
      }
      for (File file : childFiles) {
        deleteRecursive(file);
      }
      f.delete();
    }
  }

  /**
   * 复制文件
   * 
   * @param context
   * @param src
   *          需要拷贝的文件
   * @param desc
   *          目标文件的位置
   * @param override
   *          是否覆盖
   */
  public void copyfile(Context context, File src, File desc, Boolean override) {
    // Checks run in this order and each stops with a Toast: missing source, not a regular file,
    // unreadable.
    if (!src.exists()) {
      Toast.makeText(context, "无法找到源文件", Toast.LENGTH_SHORT).show();
      return;
    }
    if (!src.isFile()) {
      Toast.makeText(context, "该资源不是文件", Toast.LENGTH_SHORT).show();
      return;
    }
    if (!src.canRead()) {
      Toast.makeText(context, "源文件不可读", Toast.LENGTH_SHORT).show();
      return;
    }

    // Missing parent directories are created before the overwrite check, so they remain even when
    // the copy is then refused.
    if (!desc.getParentFile().exists()) {
      desc.getParentFile().mkdirs();
    }

    // With override false an existing target is left as it is and nothing is copied.
    if (desc.exists() && !override) {
      Toast.makeText(context, "目标文件已存在", Toast.LENGTH_SHORT).show();
      return;
    }
    if (desc.exists() && override) {
      desc.delete();
    }

    try {
      FileInputStream fi = new FileInputStream(src);
      FileOutputStream fo = new FileOutputStream(desc);
      // Copies in 1024-byte chunks; read returns -1 at end of stream, which ends the loop.
      byte[] buf = new byte[1024];
      int len;
      while ((len = fi.read(buf)) > 0) {
        fo.write(buf, 0, len);
      }
      fi.close();
      fo.close();
      Toast.makeText(context, "文件复制成功", Toast.LENGTH_SHORT).show();
    } catch (Exception e) {
      e.printStackTrace();
      Toast.makeText(context, "文件复制失败：" + e.getMessage(), Toast.LENGTH_SHORT)
          .show();
    }
  }

  /**
   * 创建一个新的文件
   * <p>
   * 1、首先判断SD卡是否存在，如果存在则以SD卡的根目录路径为准，如果不存在，则以应用级的文件夹为准<br/>
   * 2、判断指定的文件名是否合法，不得以/开头或结束<br/>
   * 3、判断文件夹路径是否合法，比如，不能有//,不能以/开头或结束<br/>
   * 4、判断文件夹的目录层级，并逐层创建，如果父层存在，则建立子层<br/>
   * 5、判断指定的文件是否存在，如果不存在则新建<br/>
   * 6、指定文件新建完成，且赋予读、写、可执行的权限<br/>
   * 可能出现的错误：<br/>
   * 1.文件夹路径，文件名不合法<br/>
   * 2.sdcard不存在<br/>
   * 3.系统目录下的文件夹不能新建<br/>
   * </p>
   * 
   * @param context
   * @param folderPath
   *          相对于根路径下的路径，所有目录层级以 / 分隔，如 dir1/dir2
   * @param fileName
   *          文件名，并带有后缀
   * @return 返回值：1、如果文件夹和文件一起创建 2、如果返回null，情况有很多种，文件夹路径，文件名不合法；sdcard不存在；系统目录下的文件夹不能新建；
   *         3、除了返回null的其他意外情况
   */
  public File createFile(Context context, String folderPath, String fileName)
      throws IOException {
    File file2 = null;
    // 判断是不是存在sdcard
    if (!Environment.getExternalStorageState().equals(
        Environment.MEDIA_MOUNTED)) {
      Toast.makeText(context, "sdCard目录不存在，文件将创建在内存目录！", Toast.LENGTH_SHORT)
          .show();
    }

    String rootPath;// 根路径

    if (Environment.getExternalStorageState().equals(
        Environment.MEDIA_MOUNTED)) {
      // 本地sdcard路径
      rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    } else {
      // 缓存路径
      rootPath = context.getCacheDir().getAbsolutePath();
    }

    // 指定的文件名不能以 / 开头和结束
    if (fileName == null || "".equals(fileName.trim())
        || fileName.startsWith("/") || fileName.endsWith("/")) {
      if (fileName == null || "".equals(fileName.trim())) {
        Toast.makeText(context, "请指定文件名", Toast.LENGTH_SHORT).show();
      } else {
        Toast.makeText(context, "文件不能以  /开头或结尾", Toast.LENGTH_SHORT).show();
      }
      return null;
    }

    // 文件夹路径不能以 / 开头和结束，不能有// 存在
    if (folderPath == null || "".equals(folderPath.trim())) {
      // 未指定文件夹路径，直接在根路径下创建文件
      file2 = new File(rootPath + "/" + fileName);
      file2.createNewFile();
      file2.canExecute();
      // The second argument true limits the permission to the owner.
      file2.setExecutable(true, true);
      file2.setReadable(true, true);
      file2.setWritable(true, true);
      return file2;
    }
    // A doubled slash would give an empty segment from the split below.
    if (folderPath.contains("//")) {
      Toast.makeText(context, "文件目录路径不正确", Toast.LENGTH_SHORT).show();
      return null;
    }
    if (folderPath.startsWith("/") || folderPath.endsWith("/")) {
      Toast.makeText(context, "文件目录不能以  /开头或结尾", Toast.LENGTH_SHORT).show();
      return null;
    }

    File file;
    // 如果文件夹路径中包含 / 则循环判断文件目录，并新建
    if (folderPath.contains("/")) {
      // mkdir creates one level only, so each prefix is built and made in turn: for a/b/c the loop
      // makes root/a, then root/a/b, then root/a/b/c. Permissions are set only on directories made
      // here, not on ones that already existed.
      String folderPathP[] = folderPath.split("/");
      // 按/层级创建文件夹
      for (int i = 0; i < folderPathP.length; i++) {
        if (i != 0) {
          StringBuffer sb = new StringBuffer();
          sb.append(rootPath);
          for (int j = 0; j <= i; j++) {
            sb.append("/" + folderPathP[j]);
          }
          file = new File(sb.toString());
          if (!file.exists()) {
            file.mkdir();
            file.canExecute();
            file.setExecutable(true, true);
            file.setReadable(true, true);
            file.setWritable(true, true);
          }
        } else {
          file = new File(rootPath + "/" + folderPathP[0]);
          if (!file.exists()) {
            file.mkdir();
            file.canExecute();
            file.setExecutable(true, true);
            file.setReadable(true, true);
            file.setWritable(true, true);
          }
        }
      }
    } else {
      // 如果文件夹路径中不包含 / 则直接新建文件夹
      file = new File(rootPath + "/" + folderPath);
      if (!file.exists()) {
        // 目录不存在的情况下，创建目录
        file.mkdir();
        file.canExecute();
        file.setExecutable(true, true);
        file.setReadable(true, true);
        file.setWritable(true, true);
      }
    }

    // 判断文件夹是否存在
    String path = rootPath + "/" + folderPath;
    // This existence check is what reports failure: if any mkdir failed, the full path is missing
    // and null is returned.
    file = new File(path);
    if (file.exists()) {
      // 创建文件
      file2 = new File(path + "/" + fileName);
      // The owner-only permissions below are applied whether the file was just created or already
      // existed.
      file2.createNewFile();
      file2.canExecute();
      file2.setExecutable(true, true);
      file2.setReadable(true, true);
      file2.setWritable(true, true);
    } else {
      return null;
    }

    return file2;
  }

  /**
   * 创建文件夹
   * 
   * @param context
   * @param folderPath
   *          相对于根路径下的路径，所有目录层级以 / 分隔，如 dir1/dir2
   * @return 1、如果返回null，情况有很多种，文件夹路径不合法；sdcard不存在；系统目录下的文件夹不能新建；
   *         2、除了返回null的其他意外情况
   */
  public File createFolder(Context context, String folderPath) {
    // 是否存在sdcard
    if (!Environment.getExternalStorageState().equals(
        Environment.MEDIA_MOUNTED)) {
      Toast.makeText(context, "sdCard目录不存在，文件将创建在内存目录！", Toast.LENGTH_SHORT)
          .show();
    }

    String rootPath;// 根路径

    if (Environment.getExternalStorageState().equals(
        Environment.MEDIA_MOUNTED)) {
      // 有SD卡
      rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    } else {
      // 缓存
      rootPath = context.getCacheDir().getAbsolutePath();
    }

    String filePath;// 文件路径

    // 文件夹路径不能以 / 开头和结束，不能有// 存在
    if (folderPath == null || "".equals(folderPath.trim())) {
      Toast.makeText(context, "请指定文件夹名", Toast.LENGTH_SHORT).show();
      return null;
    }
    if (folderPath.contains("//")) {
      Toast.makeText(context, "文件夹目录路径不正确", Toast.LENGTH_SHORT).show();
      return null;
    }
    if (folderPath.startsWith("/") || folderPath.endsWith("/")) {
      Toast.makeText(context, "文件目录不能以  /开头或结尾", Toast.LENGTH_SHORT).show();
      return null;
    }

    filePath = folderPath;

    File file;

    // 如果文件夹路径中包含 / 则循环判断文件目录，并新建
    if (filePath.contains("/")) {
      // Same level-by-level creation as in createFile, one mkdir per prefix.
      String folderPathP[] = filePath.split("/");
      // 按/层级创建文件夹
      for (int i = 0; i < folderPathP.length; i++) {
        if (i != 0) {
          StringBuffer sb = new StringBuffer();
          sb.append(rootPath);
          for (int j = 0; j <= i; j++) {
            sb.append("/" + folderPathP[j]);
          }

          file = new File(sb.toString());
          if (!file.exists()) {
            file.mkdir();
            file.canExecute();
            file.setExecutable(true, true);
            file.setReadable(true, true);
            file.setWritable(true, true);
          }
        } else {
          file = new File(rootPath + "/" + folderPathP[0]);
          if (!file.exists()) {
            file.mkdir();
            file.canExecute();
            file.setExecutable(true, true);
            file.setReadable(true, true);
            file.setWritable(true, true);
          }
        }
      }
    } else {
      // 如果文件夹路径中不包含 / 则直接新建文件夹
      file = new File(rootPath + "/" + filePath);
      if (!file.exists()) {
        // 如果目录不存在，则创建
        file.mkdir();
        file.canExecute();
        file.setExecutable(true, true);
        file.setReadable(true, true);
        file.setWritable(true, true);
      }
    }

    // 判断文件夹是否存在
    String path = rootPath + "/" + filePath;
    file = new File(path);
    // A folder that already existed before the call is returned just like a newly made one.
    if (!file.exists()) {
      return null;
    }

    return file;
  }

  /**
   * 删除文件
   * 
   * @param context
   * @param absolutePath
   *          文件路径加文件名，如/mnt/sdcard/1.txt
   * @return true为成功，false为失败
   */
  public boolean deleteFile(Context context, String absolutePath) {
    boolean flag = false;

    if (absolutePath == null || "".equals(absolutePath.trim())) {
      Toast.makeText(context, "请指定文件名", Toast.LENGTH_SHORT).show();
      return flag;
    }

    File file = new File(absolutePath);
    // Only an existing regular file is deleted. A missing path or a directory returns false after
    // a Toast, and the result is whatever File.delete reports.
    if (!file.exists()) {
      Toast.makeText(context, "文件不存在", Toast.LENGTH_SHORT).show();
    } else if (!file.isFile()) {
      Toast.makeText(context, "该路径不是文件类型", Toast.LENGTH_SHORT).show();
    } else {
      try {
        flag = file.delete();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return flag;
  }

  /**
   * 删除文件夹，包括文件和文件夹
   * 
   * @param context
   * @param folderPath
   *          文件夹路径名，如/mnt/sdcard/dir1
   * @return true为成功，false为失败
   */
  public boolean deleteFolder(Context context, String folderPath) {
    boolean flag = false;

    if (folderPath == null || "".equals(folderPath.trim())) {
      Toast.makeText(context, "请指定文件名", Toast.LENGTH_SHORT).show();
      return flag;
    }

    File file = new File(folderPath);
    if (!file.exists()) {
      Toast.makeText(context, "文件不存在", Toast.LENGTH_SHORT).show();
    } else {
      try {
        // 递归删除
        this.deleteRecursive(file);
        flag = true;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return flag;
  }

  /**
   * 获取文件夹下所有文件的路径列表<br/>
   * 文件顺序：listFiles结果的倒序
   * 
   * @param filePath
   *          文件夹路径，只能是文件夹
   * @return 文件列表
   */
  public List getFileName(Context context, String filePath) {
    List flist = null;

    // Null signals an invalid or missing path. An existing directory yields the full paths of its
    // entries, not just names.
    if (filePath == null || "".equals(filePath.trim())) {
      Toast.makeText(context, "请指定文件夹名", Toast.LENGTH_SHORT).show();
      return flist;
    }

    if (filePath.contains("//")) {
      Toast.makeText(context, "文件夹目录路径不正确", Toast.LENGTH_SHORT).show();
      return flist;
    }

    File file = new File(filePath);
    if (!file.exists()) {
      Toast.makeText(context, "文件夹目录路径不存在", Toast.LENGTH_SHORT).show();
      return flist;
    }

    // 初始化集合
    flist = new ArrayList();

    // 文件列表
    File[] files = file.listFiles();
    for (int i = 0; i < files.length; i++) {
      // 倒序添加
      flist.add(files[files.length - 1 - i].getPath());
    }

    return flist;
  }

  // 获得rootpath目录，在没有sdcard时返回缓存目录
  public String getRootPath(Context context) {
    // Same root choice as createFile and createFolder, with no trailing separator.
    if (Environment.getExternalStorageState().equals(
        Environment.MEDIA_MOUNTED)) {
      return Environment.getExternalStorageDirectory().getAbsolutePath();
    } else {
      return context.getCacheDir().getAbsolutePath();
    }
  }

  /**
   * 获取根目录：根据参数取SD卡目录或缓存目录，末尾带分隔符
   * 
   * @param context
   * @param isSDPartition
   *          是否使用sd卡分区，true是，false否
   * @return 根目录
   */
  public String getRootPath(Context context, boolean isSDPartition) {
    String sdCardDir = null;
    if (isSDPartition) {
      // Unlike the one-argument overload, this skips the mount-state check and ends with
      // File.separator, so a file name can be appended directly.
      sdCardDir = Environment.getExternalStorageDirectory() + File.separator;
    } else {
      sdCardDir = context.getCacheDir() + File.separator;
    }
    return sdCardDir;
  }

  /**
   * 获取根目录，根据SD卡是否存在来取根目录
   * 
   * @param context
   * @param isSDPartition
   *          true代表SD卡，false代表系统本身目录
   * @return 根目录
   */
  public String getRootPathForSD(Context context, boolean isSDPartition) {
    // 是否有sdcard
    if (isSDPartition) {
      // Returns null when the external root is asked for but storage is not mounted, instead of
      // falling back to the cache directory.
      if (Environment.getExternalStorageState().equals(
          Environment.MEDIA_MOUNTED)) {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
      } else {
        return null;
      }
    } else {
      return context.getCacheDir().getAbsolutePath();
    }
  }

  /**
   * 指定的文件是否存在，path+fileName
   * 
   * @param path
   *          路径,如/mnt/sdcard/
   * @param fileName
   *          文件名带后缀
   * @return true存在，false不存在
   */
  public boolean isFileExist(String path, String fileName) {
    boolean flag = false;
    File file = new File(path + fileName);
    if (file.exists()) {
      flag = true;
    }
    return flag;
  }

  /**
   * 判断是文件或者文件夹或者都不是
   * 
   * @param path
   *          路径
   * @return 0：都不是，1：文件，2：文件夹
   */
  public int isFileOrFolder(String path) {
    int flag = 0;
    File file = new File(path);
    // Anything that exists but is not a regular file counts as a folder and yields 2; a missing
    // path yields 0.
    if (file.exists()) {
      if (file.isFile()) {
        flag = 1;
      } else {
        flag = 2;
      }
    }
    return flag;
  }
}
