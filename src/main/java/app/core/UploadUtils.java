/*
 * Uploads an image from a Uri to cloud storage through a signed URL. uploadImage settles a MIME
 * type with resolveMimeType, guessMimeType and isImageMimeType, asks the app's API for a signed
 * upload through requestSignedUpload, and PUTs the file with putFileToCloud over the shared
 * httpClient. Any failed PUT surfaces as a CacheIOException, which makes uploadImage ask for a new
 * signature for the other storage backend and try once more. The network calls block the calling
 * thread. Server URLs pass through parseUrl, which demands https for the upload target.
 */
package app.core;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.fendanex.application.FendaNexApplication;
import com.fendanex.model.response.SignUploadResponse;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

import api.ApiProvider;
import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import util.Logger;

public abstract class UploadUtils
{
    /**
     * Shared by every upload and built once, when the class loads.
     */
    public static final OkHttpClient httpClient = createHttpClient();

    private static OkHttpClient createHttpClient()
    {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(15L, TimeUnit.SECONDS);
        builder.readTimeout(60L, TimeUnit.SECONDS);
        builder.writeTimeout(60L, TimeUnit.SECONDS);
        // Redirects are not followed, so a PUT only goes to the host named in the signed URL, and
        // a 3xx reply counts as a failed upload.
        builder.followRedirects(false);
        builder.followSslRedirects(false);
        return builder.build();
    }

    /**
     * Builds a key of the form yyyy-MM-dd/<millis><random><ext>. The current time in milliseconds
     * and a Math.random double such as 0.42 are joined as text, so keys made in the same
     * millisecond still differ.
     */
    public static String buildObjectKey(String fileName)
    {
        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The extension keeps its dot and starts at the last one: "scan.Final.JPG" gives ".JPG",
        // which becomes ".jpg" below. A name with no dot gets no extension.
        String extension = (! fileName.contains(".")) ?
                "" :
                fileName.substring(fileName.lastIndexOf("."));
        // An extension over 10 characters, dot included, or one holding a path separator is
        // dropped, so the file name cannot add extra path levels to the key.
        if(extension.length() > 10 || extension.contains("/") || extension.contains("\\"))
        {
            extension = "";
        }

        return sdf.format(now) + "/" + System.currentTimeMillis() + Math.random() + extension.toLowerCase();
    }

    /**
     * Prefers an image type: first the content resolver's type, then the type guessed from
     * fileName, or from the Uri path when fileName gives none. If neither is an image, a non-null
     * resolver type wins over the guess. Example: a content Uri reported as
     * application/octet-stream with fileName "a.png" returns image/png.
     */
    public static String resolveMimeType(FendaNexApplication context, Uri uri, String fileName)
    {
        if(uri == null)
        {
            return null;
        }

        // Only content Uris are asked of the resolver; file and other schemes rely on name
        // guessing alone.
        String contentResolverType = ! "content".equals(uri.getScheme()) ?
                null :
                context.getContentResolver().getType(uri);
        String fileNameType = guessMimeType(fileName);
        String uriPathType = fileNameType != null ?
                fileNameType :
                guessMimeType(uri.getPath());
        if(isImageMimeType(contentResolverType))
        {
            return contentResolverType;
        }
        else if(isImageMimeType(uriPathType))
        {
            return uriPathType;
        }
        else if(contentResolverType != null)
        {
            return contentResolverType;
        }
        return uriPathType;
    }

    public static String guessMimeType(String fileName)
    {
        if(fileName == null || fileName.isEmpty())
        {
            return null;
        }
        // The JDK's name-based table is tried first; the short extension switch below only covers
        // names it does not know.
        String type = URLConnection.guessContentTypeFromName(fileName);
        if(type != null)
        {
            return type;
        }
        int dotIndex = fileName.lastIndexOf('.');
        if(dotIndex == -1)
        {
            return null;
        }
        // Takes the text after the last dot, lowercased, so "CLIP.MP4" matches "mp4", while "a."
        // gives an empty extension and null.
        String extension = fileName.substring(dotIndex + 1).toLowerCase();
        switch(extension)
        {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "gif":
                return "image/gif";
            case "pdf":
                return "application/pdf";
            case "mp4":
                return "video/mp4";
            default:
                return null;
        }
    }

    public static boolean isImageMimeType(String type)
    {
        if(type == null)
        {
            return false;
        }

        // Trimmed and lowercased with Locale.US, so " Image/PNG " passes and the result does not
        // depend on the device locale.
        type = type.trim().toLowerCase(Locale.US);
        return type.startsWith("image/") &&
                !"image/*".equals(type);
    }

    /**
     * Blocks on a synchronous Retrofit call. An IOException from the network propagates, while
     * each server-side rejection is logged and returned as null.
     */
    public static SignUploadResponse requestSignedUpload(String objectKey, String mimeType, String cloudType)
            throws IOException
    {
        Response<SignUploadResponse> response = ApiProvider.getService().getSignedUploadUrl(objectKey, mimeType, cloudType).execute();
        if(! response.isSuccessful())
        {
            String errorBody = "";
            try
            {
                // Uses the error body text when there is one, otherwise a line such as "HTTP 403:
                // Forbidden"; if reading the body fails, its exception message is logged instead.
                errorBody = response.errorBody() != null ?
                        response.errorBody().string() :
                        "HTTP " + response.code() + ": " + response.message();
            }
            catch (IOException e)
            {
                errorBody = e.getMessage();
            }
            Logger.error("Upload failed: " + errorBody);
            return null;
        }

        SignUploadResponse body = response.body();
        if(body == null)
        {
            Logger.error("Empty response from server");
            return null;
        }
        if(! body.isOk())
        {
            Logger.error("Server error:" + body.getStatus());
            return null;
        }
        if(TextUtils.isEmpty(body.getObject()))
        {
            Logger.error("Missing signed upload object");
            return null;
        }

        // The upload target must be https, while the final file URL may be http or https; both
        // also need a non-empty host before the response is accepted.
        HttpUrl uploadUrl = parseUrl(body.getUrl(), "signed upload URL", true);
        HttpUrl fileUrl = parseUrl(body.getFileurl(), "uploaded file URL", false);
        if(uploadUrl == null || fileUrl == null || TextUtils.isEmpty(uploadUrl.host()) ||
                TextUtils.isEmpty(fileUrl.host()))
        {
            Logger.error("Invalid signed upload response");
            return null;
        }
        return body;
    }

    /**
     * Returns the signed response that was used for the PUT, or null when no image type can be
     * found or the signing request is refused.
     */
    public static SignUploadResponse uploadImage(String mimeType, String objectKey, Uri uri) throws IOException
    {
        if(! isImageMimeType(mimeType))
        {
            // A non-image type from the caller is replaced by one resolved from the Uri, using the
            // Uri's path as the file name.
            mimeType = resolveMimeType(FendaNexApplication.getInstance(), uri, uri == null ? null : uri.getPath());
        }
        if(! isImageMimeType(mimeType))
        {
            Logger.error("Unsupported image type");
            return null;
        }

        // Normalised here so the same string goes to the signing request and to the Content-Type
        // header.
        mimeType = mimeType.trim().toLowerCase(Locale.US);
        SignUploadResponse response = requestSignedUpload(objectKey, mimeType, null);
        if(response == null)
        {
            return null;
        }

        try {
            putFileToCloud(response, uri, mimeType);
            return response;
        }
        catch (CacheIOException e)
        {
            // Retry once with the other storage backend
            String nextStorage = "r2".equalsIgnoreCase(response.getStorage()) ?
                    "oss_acc" :
                    "r2";
            // Any storage value other than "r2", including null, switches to "r2", and "r2"
            // switches to "oss_acc". The same object key is signed again, and a CacheIOException
            // from this second PUT is not caught, so it reaches the caller.
            response = requestSignedUpload(objectKey, mimeType, nextStorage);
            if(response == null)
            {
                return null;
            }
            putFileToCloud(response, uri, mimeType);
            return response;
        }
    }

    /**
     * Works out the byte length first, then PUTs the Uri's content to the signed URL. It logs and
     * returns without uploading for a null Uri or for a length that is unknown or zero.
     */
    public static void putFileToCloud(SignUploadResponse response, Uri uri, String mimeType) throws IOException
    {
        if(uri == null)
        {
            Logger.error("Missing upload file");
            return;
        }

        long fileLength = -1L;
        // File Uris are measured on disk; a missing path or a 0-byte file stops here.
        if("file".equals(uri.getScheme()))
        {
            File file = new File(uri.getPath());
            if(! file.isFile())
            {
                Logger.error("Upload file does not exist");
                return;
            }
            fileLength = file.length();
            if(fileLength <= 0L)
            {
                Logger.error("Upload file is empty");
                return;
            }
        }
        else
        {
            ContentResolver resolver = FendaNexApplication.getInstance().getContentResolver();
            // A FileNotFoundException from opening the descriptor propagates as a plain
            // IOException, not a CacheIOException, so uploadImage does not retry it.
            try (android.content.res.AssetFileDescriptor afd = resolver.openAssetFileDescriptor(uri, "r"))
            {
                // The descriptor may report an unknown, negative length, so only a positive value
                // is taken.
                if(afd != null &&
                        afd.getLength() > 0L)
                {
                    fileLength = afd.getLength();
                }
            }

            // Fall back to the provider's size column
            if(fileLength < 0L)
            {
                // Used only when the descriptor gave no positive length; a missing or null SIZE
                // column leaves the length at -1.
                try (Cursor cursor = resolver.query(uri,
                        new String[]{OpenableColumns.SIZE},
                        null,
                        null,
                        null))
                {
                    if(cursor != null &&
                            cursor.moveToFirst())
                    {
                        int sizeColumnIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                        if(sizeColumnIndex >= 0 &&
                                ! cursor.isNull(sizeColumnIndex))
                        {
                            fileLength = cursor.getLong(sizeColumnIndex);
                        }
                    }
                }
            }
        }

        // Catches both an unknown length of -1 and a zero size from any source.
        if(fileLength <= 0L)
        {
            Logger.error("Unable to determine upload file length");
            return;
        }

        UriRequestBody requestBody = new UriRequestBody(mimeType, fileLength, uri);
        // Parsed again under the https rule; requestSignedUpload already checked the same URL, so
        // this normally succeeds.
        HttpUrl requestUrl = parseUrl(response.getUrl(), "signed upload URL", true);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(requestUrl);
        requestBuilder.method("PUT", requestBody);
        // Set explicitly to the same normalised type that was signed.
        requestBuilder.header("Content-Type", mimeType);
        // Sends the FORCE_NETWORK directives as the header; the empty-string branch removes the
        // header instead.
        String cacheControl = CacheControl.FORCE_NETWORK.toString();
        if(cacheControl.length() == 0)
        {
            requestBuilder.removeHeader("Cache-Control");
        }
        else
        {
            requestBuilder.header("Cache-Control", cacheControl);
        }
        Request uploadRequest = requestBuilder.build();

        // The response is closed when the block ends, and a non-2xx code becomes a
        // CacheIOException.
        try (okhttp3.Response uploadResponse = httpClient.newCall(uploadRequest).execute())
        {
            if(! uploadResponse.isSuccessful())
            {
                throw new CacheIOException(new IOException("Cloud upload failed: HTTP " + uploadResponse.code()));
            }
        }
        catch (CacheIOException e)
        {
            throw e;
        }
        catch (IOException e)
        {
            throw new CacheIOException(e);
        }
    }

    /**
     * Returns null for a null or unparseable URL. Also null when requireHttps is set and the URL
     * is not https, or when it is neither https nor http.
     */
    public static HttpUrl parseUrl(String url, String name, boolean requireHttps)
    {
        HttpUrl parsedUrl = null;
        if(url != null)
        {
            try
            {
                // HttpUrl.get throws IllegalArgumentException for malformed input; it is swallowed
                // so the check below logs the problem and returns null.
                parsedUrl = HttpUrl.get(url);
            }
            catch (IllegalArgumentException ignore)
            {
            }
        }

        if(parsedUrl == null ||
                (requireHttps && ! parsedUrl.isHttps()) ||
                (! parsedUrl.isHttps() && ! "http".equals(parsedUrl.scheme())))
        {
            Logger.error("Invalid " + name);
            return null;
        }
        return parsedUrl;
    }

}
