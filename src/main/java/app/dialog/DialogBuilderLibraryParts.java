/*
 * Holds a constructor and two methods working on DialogBuilder's fields: the constructor stores
 * its arguments and picks a KeyTable byte array into confirmText by Build.VERSION.SDK_INT,
 * openInputStream opens an asset through its file descriptor, and runOnExecutor hands a DialogTask
 * built from this builder to hostContext.
 */
package app.dialog;

import android.content.res.AssetManager;
import android.os.Build;

import app.data.DialogTask;
import app.data.KeyTable;
import app.data.Record;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Executor;

/**
 * Members of library code that had been merged into DialogBuilder. Nothing in the app calls them;
 * they are kept here, out of the build (see pom.xml and README).
 */
final class DialogBuilderLibraryParts
{
	// --- from DialogBuilder.java
	/**
	 * Here hostContext is an Executor, which runOnExecutor relies on; showCancel stays false.
	 */
	public DialogBuilder(AssetManager assetManager, Executor hostContext, Record cancelText, String title, File message)
	{
		this.showCancel = false;
		this.hostContext = hostContext;
		this.cancelText = cancelText;
		this.title = title;
		this.message = message;
		// For example, SDK 29 takes KEY_28_30, SDK 32 falls to the default branch, and SDK 34
		// leaves the key null.
		int sdkInt = Build.VERSION.SDK_INT;
		// Stays null for SDK levels outside 24 to 33.
		byte[] keyBytes = null;
		// Picks the byte table that matches the running SDK level
		if ( sdkInt >= 24 && sdkInt <= 33 )
		{
			// The default branch covers SDK levels 31 to 33.
			switch ( sdkInt )
			{
				case 24:
				case 25:
					keyBytes = KeyTable.KEY_24_25;
					break;
				case 26:
					keyBytes = KeyTable.KEY_26;
					break;
				case 27:
					keyBytes = KeyTable.KEY_27;
					break;
				case 28:
				case 29:
				case 30:
					keyBytes = KeyTable.KEY_28_30;
					break;
				default:
					keyBytes = KeyTable.KEY_31_33;
			}
		}

		// confirmText is null on SDK levels below 24 or above 33, so anything reading it must
		// allow null.
		this.confirmText = keyBytes;
	}

	// --- from DialogBuilder.java
	public FileInputStream openInputStream(AssetManager assetManager, String apkName) throws IOException
	{
		try
		{
			// openFd works only for assets stored uncompressed in the package; for others it
			// throws FileNotFoundException, handled below.
			return assetManager.openFd(apkName).createInputStream();
		}
		catch ( FileNotFoundException e )
		{
			String message = e.getMessage();
			// Either way, an asset that cannot be opened by descriptor yields null rather than an
			// exception, so callers must check for null.
			if ( message != null && message.contains( "compressed" ) )
			{
				return null;
			}
			return null;
		}
	}

	/**
	 * timeoutMillis and localCert are passed untouched to the DialogTask, which also receives this
	 * builder.
	 */
	public void runOnExecutor(int timeoutMillis, Serializable localCert)
	{
		( (Executor)this.hostContext ).execute( new DialogTask( this, timeoutMillis, localCert ) );
	}
}
