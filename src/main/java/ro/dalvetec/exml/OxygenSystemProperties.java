package ro.dalvetec.exml;

/**
 * Defines some oxygen system properties.
 */
public interface OxygenSystemProperties {
	
	/**
	 * <p><b>Description:</b> The URL to a Zip file that contains file path replacements (for example 
	 * /template/readme.txt will be replaced by /custom/myreadme.txt). The URL protocol supported are 
	 * http, https and a local file.</p>
	 * 
	 * <p><b>Possible values:</b> File URL to a local Zip file containing the static resources for framework customization.</p>
	 * <p><b>Default value:</b> None.</p>
	 */
	public static final String COM_VALTEVIK_CUSTOM_OPTIONS_DIR = "com.valtevik.customOptionsDir";
	
	/**
	 * <p><b>Description:</b> Set this property to override the "Application Data" special folder in Windows,
	 * used to save options, license, custom frameworks, preferences, etc.</p>
	 * 
	 * <p><b>Possible values:</b> Full path to the preferred "Application Data"/"ApplicationData" special Windows folder.</p>
	 * <p><b>Default value:</b> None.</p>
	 */
	public static final String COM_VALTEVIK_WINDOWS_APPLICATION_DATA_FOLDER = "com.valtevik.ApplicationDataFolder";
	
	/**
	 * <p><b>Description:</b> The language for product UI (<code>en</code> / <code>fr</code> / <code>ja</code> / <code>de</code>).</p>
	 * 
	 * <p><b>Possible values:</b> Any of EN, FR, JA, DE.</p>
	 * <p><b>Default value:</b> The language used depends on the <code>locale</code> property defined on the JVM
	 * or the default operating system language.
	 * <p><b>Note:</b> This property is not defined by default but will be added to the command line
	 * when a language is chosen from the "Options"</p>
	 */
	public static final String COM_VALTEVIK_LANGUAGE = "com.valtevik.language";
	
	/**
	 * <p><b>Description:</b> whether the tree is read only or not (used mainly for the Eclipse Project View).</p>
	 * 
	 * <p><b>Possible values:</b> <code>true</code>/<code>false</code>.</p>
	 * <p><b>Default value:</b> Depends on the editor variant. 'true' in PXE, 'false' in OXE.</p>
	 */
	public static final String COM_VALTEVIK_TREE_READONLY = "com.valtevik.tree.readonly";
	
	/**
	 * <p><b>Description:</b> The editor home URL.</p>
	 */
	public static final String COM_VALTEVIK_EDITOR_HOME_URL = "com.valtevik.editor.home.url";
	
	/**
	 * <p><b>Description:</b> A remote or local zip file containing a list of custom framework files.</p>
	 * 
	 * <p><b>Possible values:</b> Filesystem path.</p>
	 * <p><b>Default value:</b> None.</p>
	 */
	public static final String COM_VALTEVIK_EDITOR_CUSTOM_FRAMEWORKS_URL = "com.valtevik.editor.frameworks.url";
	
	/**
	 * <p><b>Description:</b> The path to the folder containing the Oxygen XML Editor plugins. You can set here one plugin (the entire path of the plugin is to be set),
	 * or a folder containing multiple plugins.</p>
	 * 
	 * <p><b>Possible values:</b> Filesystem path to a JAR file or to a folder containing JAR files.</p>
	 * <p><b>Default value:</b> None.</p>
	 */
	public static final String COM_VALTEVIK_EDITOR_PLUGINS_DIR = "com.valtevik.editor.plugins.dir";
	
	/**
	 * <p><b>Description:</b> Displays warnings concerning loading of invalid plugins, invalid extensions or frameworks.</p>
	 * 
	 * <p><b>Possible values:</b> <code>true</code> or <code>false</code>.</p>
	 * <p><b>Default value:</b> <code>false</code>.</p>
	 */
	public static final String COM_VALTEVIK_EDITOR_PLUGINS_SHOWWARNING = "com.valtevik.editor.plugins.showWarnings";
	
	/**
	 * <p><b>Description:</b> The path to the editor application descriptor in the .zip file format or in the .ows file format (a zipped file)
	 * or in the preference file format. Used in the installed version to point to the directory with extra data used by the application.
	 * A file called <code>.descriptor/com.valtevik.app.descriptor</code> needs to be put inside the directory path in order to enable this feature.
	 * The file should contain the location where the zip with all extra resources is located. You can also set the path to a folder with all extra
	 * resources. Possible additional contents:
	 * <ul>
	 *                <li><code>com.valtevik.editor.frameworks.url</code> - path to a zip file containing a list of custom framework files.</li>
	 *                <li><code>com.valtevik.editor.plugins.dir</code> - path to the folder containing the Oxygen XML Editor plugins. You may set here one plugin
	 *                without including the entire path of the plugin - or a folder containing multiple plugins.</li>
	 *                <li><code>com.valtevik.page.title</code> - the title of the main window.</li>
	 *                <li><code>com.valtevik.application.plugin.name</code> - a name that uniquely identifies the Oxygen product. This name can be used by other applications to get information about the Oxygen installation through the {@link ro.dalvetec.exml.plugin.PluginDescriptorLocator} class. Different custom Oxygen versions should set this to standard values like: oxygen, oxygenAuthor, oxygenDeveloper. Custom based versions could use other specific values.</li>
	 *                <li><code>com.valtevik.editor.plugins.showWarnings</code> - displays warnings concerning loading of invalid plugins, invalid extensions or frameworks.</li>
	 *                <li><code>com.valtevik.presentation.name</code> - the presentation name used when counting the product instances that are open on the system. </li>
	 *                <li><code>com.valtevik.editor.exit.immediately</code> - exits the standalone version immediately, without displaying a dialog. Useful for
	 *                automated testing scripts.</li>
	 *                <li><code>com.valtevik.editor.home.url</code></li>
	 *                <li><code>com.valtevik.custom.translations</code></li>
	 * </ul>
	 */
	public static final String COM_VALTEVIK_APP_DESCRIPTOR = "com.valtevik.app.descriptor";
	
	/**
	 * <p><b>Description:</b> Allows running multiple instances of the editor at the same time.</p>
	 * 
	 * <p><b>Default value:</b> <code>false</code>.</p>
	 * <p><b>Possible values:</b> <code>true</code> or <code>false</code>.</p>
	 * <p><b>Note:</b> By default only a single instance of a specific Oxygen XML Editor product is allowed to be running at a time. Trying to run a new instance of
	 * the same product will just focus the already running instance.</p> 
	 */
	public static final String COM_VALTEVIK_MULTIPLEINSTANCES = "com.valtevik.MultipleInstances";
	
	/**
	 * <p><b>Description:</b> The XEP location.</p>
	 */
	public static final String COM_VALTEVIK_XEP_LOCATION = "com.valtevik.xep.location";
	
	/**
	 * <p><b>Description:</b> The DocBook XSL location.</p>
	 */
	public static final String COM_VALTEVIK_DOCKBOOK_XSL_LOCATION = "com.valtevik.docbook.xsl.location";
	
	/**
	 * <p><b>Description:</b> The TEI XSL location.</p>
	 */
	public static final String COM_VALTEVIK_TEI_XSL_LOCATION = "com.valtevik.tei.xsl.location";
	
	/**
	 * <p><b>Description:</b> Programmatically shows a splash screen on application startup.</p>
	 * 
	 * <p><b>Default value:</b> <code>false</code>.</p>
	 * <p><b>Possible values:</b> <code>true</code> or <code>false</code>.</p>
	 */
	public static final String COM_VALTEVIK_SPLASH = "com.valtevik.splash";
	
	/**
	 * <p><b>Description:</b> The value of this property is added to the editor's classpath.
	 * The syntax is:</p> <code>path_separator.join(path#1, path#2, ..., path#n)</code>
	 * 
	 * <p><b>Possible values:</b> Filesystem path(s).</p>
	 * <p><b>Default value:</b> None.</p>
	 */
	public static final String COM_VALTEVIK_ADDITIONAL_CLASSPATH = "com.valtevik.additional.classpath";
	
	/**
	 * <p><b>Description:</b> Signals that the application is currently running inside Eclipse.</p>
	 * 
	 * <p><b>Default value:</b> <code>false</code>.</p>
	 * <p><b>Possible values:</b> <code>true</code> or <code>false</code>.</p>
	 */
	public static final String COM_VALTEVIK_IS_ECLIPSE_PLUGIN = "com.valtevik.is.eclipse.plugin";
	
	/**
	 * <p><b>Description:</b> Specify where Oxygen XML Editor will look for DLLs on Windows OS. By default the normal system dlls are loaded.</p>
	 * 
	 * <p><b>Possible values:</b> Filesystem path.</p>
	 * <p><b>Default value:</b> None.</p>
	 */
	public static final String COM_VALTEVIK_EDITOR_LIB_DIR = "com.valtevik.editor.lib.dir";
	
	/**
	 * <p><b>Description:</b> Internal use only. Specifies the name of the SVNKit administrative
	 * directory in each working copy folder.</p>
	 */
	public static final String COM_VALTEVIK_SVNKIT_ADMIN_DIR = "svnkit.admindir";
	
	/**
	 * <p><b>Description:</b> Use AWT or SWT file dialog on Mac OS.</p>
	 * 
	 * <p><b>Default value:</b> <code>true</code>.</p>
	 * <p><b>Possible values:</b> <code>true</code> or <code>false</code>.</p>
	 */
	public static final String MACOSX_USE_FILE_DIALOG_APACKAGES = "apple.awt.use-file-dialog-packages";
	
	/**
	 * <p><b>Description:</b> By default the new XP theme is activated (if running Windows XP). Set this property to true to use the old theme.</p>
	 * 
	 * <p><b>Default value:</b> <code>false</code>.</p>
	 * <p><b>Possible values:</b> <code>true</code> or <code>false</code>.</p>
	 */
	public static final String COM_VALTEVIK_NO_XP_THEME = "com.valtevik.no.xp.theme";
	
	/**
	 * <p><b>Description:</b> Set this property to true to use the old AWT file chooser dialog on Windows OS.</p>
	 * 
	 * <p><b>Default value:</b> <code>false</code>.</p>
	 * <p><b>Possible values:</b> <code>true</code> or <code>false</code>.</p>
	 */
	public static final String COM_VALTEVIK_IS_AWT_FILE_CHOOSER_DIALOG = "com.valtevik.is.awt.file.chooser";
	
	/**
	 * <p><b>Description:</b> Causes the standalone version to exit immediately, without displaying a dialog. Useful for automated testing.</p>
	 * 
	 * <p><b>Default value:</b> <code>false</code>.</p>
	 * <p><b>Possible values:</b> <code>true</code> or <code>false</code>.</p>
	 */
	public static final String COM_VALTEVIK_EDITOR_EXIT_IMMEDIATELY = "com.valtevik.editor.exit.immediately";
	
	/**
	 * <p><b>Description:</b> Whether license reminders are presented.</p>
	 */
	public static final String COM_VALTEVIK_PRESENT_LICENSE_REMINDERS = "com.valtevik.present.license.reminders";

	/**
	 * <p><b>Description:</b> Simulates a crash in the W32 file monitor by throwing a ThreadDeath in the threadLoop method.</p>
	 * 
	 * <p><b>Default value:</b> <code>false</code>.</p> 
	 * <p><b>Possible values:</b> <code>true</code> or <code>false</code>.</p>
	 */
	public static final String COM_VALTEVIK_SIMULATE_W32FILEMONITOR_CRASH = "com.valtevik.simulate.w32filemonitor.crash";
}
