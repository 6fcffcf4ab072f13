/*
 * Keeps one current user per process, shared through synchronized methods. getUser loads the user
 * lazily from preferences and a serialized file, while login and logout replace it and bump
 * revision. A SessionKey pairs revision with the username, so work started under one login can use
 * isSessionValid to check that no login or logout has happened since. isSessionExpired reads the
 * shared AppUtils.userSession, and saveUser writes the file.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fendanex.application.FendaNexApplication;
import com.fendanex.model.entity.User;
import com.fendanex.model.response.LoginResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import api.CookieStore;

/**
 * Holds the current user. The user id is kept in the "fendanex" preferences and the user is
 * serialized to the "login_user" file. revision rises on every login and logout.
 */
public final class UserSession
{
    /**
     * Starts at 0 and is not saved, so it counts only the logins and logouts made in this process.
     */
    public long revision;
    public User user;

    /**
     * Goes through getUser, so it may load from disk; after a logout the username is that of a
     * fresh User.
     */
    public synchronized SessionKey getSessionKey()
    {
        return new SessionKey(revision, getUser().username);
    }

    public synchronized boolean isSessionValid(SessionKey sessionKey)
    {
        // A key made before a later login or logout fails on revision alone, even when the same
        // username logs in again.
        return sessionKey != null &&
                sessionKey.revision == revision &&
                TextUtils.equals(sessionKey.username, getUser().username);
    }

    /**
     * Synchronized, so a logout on another thread cannot clear the user before it is returned.
     * Reads the file only when a non-empty user id is stored. Never returns null: a fresh User is
     * cached when nothing loads, and it counts as logged out.
     */
    public synchronized User getUser()
    {
        // Once cached, the user is returned directly; preferences and the file are read only while
        // user is null, which is at startup and after logout.
        if(user == null)
        {
            SharedPreferences sp = AppGlobals.appConfig.context.getSharedPreferences("fendanex", Context.MODE_PRIVATE);
            String currentUserId = sp.getString("current_user_id", null);
            // An empty id, which logout writes, skips the file and leads to a fresh User.
            if(! AppUtils.isNullOrEmpty(currentUserId))
            {
                Object userData = null;
                ObjectInputStream ois = null;
                File userCacheFile = null;
                try
                {
                    userCacheFile = FendaNexApplication.getInstance().getFileStreamPath("login_user");
                    if(userCacheFile == null ||
                            userCacheFile.exists())
                    {
                        ois = new ObjectInputStream(new FileInputStream(userCacheFile));
                        userData = ois.readObject();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // Drop the unreadable cache file
                    if(userCacheFile != null && userCacheFile.isFile())
                    {
                        userCacheFile.delete();
                    }
                }
                finally
                {
                    if (ois != null)
                    {
                        try
                        {
                            ois.close();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

                // userData stays null after any read failure, so the fresh User below is cached
                // and the file is not tried again until logout clears user.
                user = (User) userData;
            }
        }

        if (user == null)
        {
            user = new User();
        }
        return user;
    }

    /**
     * Not synchronized itself, but getUser is; an empty username, as on a fresh User, means logged
     * out.
     */
    public boolean isLoggedIn()
    {
        return !AppUtils.isNullOrEmpty(getUser().username);
    }

    public synchronized void setUser(User user)
    {
        // A null argument is ignored and the current user stays.
        if(user != null)
        {
            this.user = user;
        }
    }

    public synchronized void login(FendaNexApplication context, com.fendanex.model.response.LoginResponse server_response)
    {
        // Raised first so keys from the previous session stop matching.
        revision++;

        User user = new User();
        user.username = server_response.getUsername();
        user.is_expire = server_response.isIs_expire();
        setUser(user);

        // Storing current_user_id lets getUser load the file after a restart; apply() writes the
        // preferences asynchronously.
        AppGlobals.appConfig.context.getSharedPreferences("fendanex", Context.MODE_PRIVATE)
                .edit()
                .putString("current_user_id", user.username)
                .putString("user_name", user.username)
                .apply();

        saveUser(context, user);
    }

    public synchronized void logout()
    {
        // The file is left in place. The blank id stops getUser from reading it, and clearing user
        // makes the next getUser return a fresh User.
        revision++;

        AppGlobals.appConfig.context.getSharedPreferences("fendanex", Context.MODE_PRIVATE)
                .edit()
                .putString("current_user_id", "")
                .apply();

        CookieStore.clearCookies();
        user = null;
    }

    /**
     * Expired when the user has no version, when the version is "none", or when is_expire is set.
     */
    public static boolean isSessionExpired()
    {
        User user = AppUtils.userSession.getUser();
        String version = user.version;
        return AppUtils.isNullOrEmpty(version) ||
                "none".equals(version) ||
                user.is_expire;
    }

    /**
     * Static and unsynchronized; it overwrites login_user in private mode, and write errors are
     * only printed.
     */
    public static void saveUser(FendaNexApplication context, User user)
    {
        ObjectOutputStream oos = null;
        try
        {
            oos = new ObjectOutputStream(context.openFileOutput("login_user", Context.MODE_PRIVATE));
            oos.writeObject(user);
            oos.flush();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (oos != null)
            {
                try
                {
                    oos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

}
