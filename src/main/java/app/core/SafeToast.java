/*
 * Shows a toast like its parent, but on API 25 it first uses reflection to reach the toast's
 * private mTN object and its mHandler. It then installs a ToastHandlerCallback as that handler's
 * mCallback before the normal show runs. Each private field is found by walking up the class chain
 * from the owning object's class. The final flag on mCallback is cleared through Field's
 * accessFlags so the write is accepted. Any failure along the way is printed and ignored, and the
 * plain show still runs.
 */
package app.core;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class SafeToast extends Toast
{
    public SafeToast(Context context)
    {
        super(context);
    }

    @Override
    public void show()
    {
        // On API 25, replace the callback of the toast's internal handler via reflection
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1)
        {
            try
            {
                Field mTNField = null;
                // Starts at SafeToast and climbs, because mTN is declared in a parent class, not
                // here; if no class declares it, the loop ends at Object with mTNField still null.
                Class<?> currentClass = SafeToast.class;
                while (currentClass != Object.class)
                {
                    try
                    {
                        mTNField = currentClass.getDeclaredField("mTN");
                        break;
                    }
                    catch (NoSuchFieldException e)
                    {
                        currentClass = currentClass.getSuperclass();
                    }
                }

                Object mTN = null;
                if (mTNField != null)
                {
                    mTNField.setAccessible(true);
                    // Read from this instance, so each SafeToast patches its own handler.
                    mTN = mTNField.get(this);
                }

                if (mTN != null)
                {
                    Field mHandlerField = null;
                    Class<?> mTNClass = mTN.getClass();
                    while (mTNClass != Object.class)
                    {
                        try
                        {
                            mHandlerField = mTNClass.getDeclaredField("mHandler");
                            break;
                        }
                        catch (NoSuchFieldException e)
                        {
                            mTNClass = mTNClass.getSuperclass();
                        }
                    }

                    Object mHandler = null;
                    if(mHandlerField != null)
                    {
                        mHandlerField.setAccessible(true);
                        mHandler = mHandlerField.get(mTN);
                    }
                    if (mHandler != null)
                    {
                        // The callback wraps the very handler it is about to be installed on, so
                        // it must be built from that handler before the field write.
                        ToastHandlerCallback callback = new ToastHandlerCallback(0, (Handler) mHandler);
                        Field mCallbackField = null;
                        Class<?> mHandlerClass = mHandler.getClass();
                        while (mHandlerClass != Object.class)
                        {
                            try
                            {
                                mCallbackField = mHandlerClass.getDeclaredField("mCallback");
                                break;
                            }
                            catch (NoSuchFieldException e)
                            {
                                mHandlerClass = mHandlerClass.getSuperclass();
                            }
                        }
                        // Clear the final modifier so the field can be written
                        Field accessFlagsField = Field.class.getDeclaredField("accessFlags");
                        accessFlagsField.setAccessible(true);
                        // Writes the field's modifiers minus FINAL into the Field object's own
                        // flags; without this, the set call below would be refused for a final
                        // field.
                        accessFlagsField.setInt(mCallbackField, mCallbackField.getModifiers() & ~Modifier.FINAL);
                        mCallbackField.setAccessible(true);
                        mCallbackField.set(mHandler, callback);
                    }
                }
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
        }
        // Reached on every API level and after any failure above.
        super.show();
    }
}
