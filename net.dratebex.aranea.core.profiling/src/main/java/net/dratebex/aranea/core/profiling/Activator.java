package net.dratebex.aranea.core.profiling;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends Plugin {

  // The plug-in ID
  public static final String PLUGIN_ID = "net.dratebex.aranea.core.profiling"; //$NON-NLS-1$

  // The shared instance
  private static Activator plugin;
  
  /**
   * The constructor
   */
  public Activator() {
  }

  /* (non-Javadoc)
   * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
   */
  public void start(BundleContext context) throws Exception {
    super.start(context);
    plugin = this;
  }

  /* (non-Javadoc)
   * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
   */
  public void stop(BundleContext context) throws Exception {
    plugin = null;
    super.stop(context);
  }

  /**
   * Returns the shared instance
   *
   * @return the shared instance
   */
  public static Activator getDefault() {
    return plugin;
  }

  public static void logError(Throwable t) {
    getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, "******ERROR: "
                    + t.getLocalizedMessage() + "******", t));
  }
  
  public static void logError(String msg) {
    getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, "******ERROR: "
                    + msg + "******"));
  }

  public static void logDebug(String msg) {
    getDefault().getLog().log(new Status(IStatus.INFO, PLUGIN_ID, "DEBUG: " + msg));
  }
  
}
