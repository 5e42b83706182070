/*
 * Produces linker script text for a project and board, either by reading an existing script and
 * editing it or by rendering a Velocity template from scratch. doGenerate picks the source in
 * order: a script found through MCULinkerDbResources, then the inputs' source file. Only when
 * neither exists does it render linkscript.vm from the bare_project resource directory. Both paths
 * then pass the text through doUpdate unless the project is flagged empty. doUpdate applies heap
 * and stack sizes and, when an update is forced, the region, section and boot-path edits delegated
 * to MxLinkScriptMmtSection and MxLinkerScriptBootPath. A static block loads the boot mode mapping
 * once, when the class is initialised.
 */
package com.st.stm32cube.ide.mcu.linker.core.engine;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.linker.MCULinkerPlugin;
import com.st.stm32cube.ide.mcu.linker.UiMessages;
import com.st.stm32cube.ide.mcu.linker.db.MCULinkerDbResources;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.exception.VelocityException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.slf4j.helpers.NOPLoggerFactory;

/**
 * Default linker script generator using Velocity templates
 */
public class MCULinkScriptGenerator extends MxULinkScriptGeneratorAbstract {

  /**
   * Subdirectory of the plugin resource location that holds the template and the boot mode mapping
   * file; getLinkerScriptTemplateRepository appends it.
   */
  private static String BARE_PROJECT_DIRECTORY = "bare_project";

  private static String LINKSCRIPT_TEMPLATE = "linkscript.vm";

  /**
   * Section name handed to RemoveSection when the inputs ask to drop the interrupt vector section.
   */
  private static String ISRVECTOR_SECTION_ID = "isr_vector";

  /**
   * Package-visible file name, resolved inside the template directory by the static block.
   */
  static String BOOTMODE_MAPPING_FILE = "bootModeLinkerMap.xml";

  static {
    // Load the boot mode mapping file
    File bootmap;
    // Runs once at class initialisation. A missing or unreadable mapping file is only logged, so
    // the class still loads and callers are not told of the failure.
    try {
      bootmap = new File(getLinkerScriptTemplateRepository().getAbsolutePath() + File.separator + BOOTMODE_MAPPING_FILE);
      ParseBootModeLinker(bootmap);
    } catch (URISyntaxException | IOException e) {
      MCULoggerPlugin.logException(MCULinkerPlugin.getUniqueIdentifier(), e,
                                 "Failed to load boot mode mapping file");
    }
  }

  public MCULinkScriptGenerator(IProject project, Board board) {
    super(project, board);
  }

  /**
   * Instantiate a MCULinkScriptInputs holding all the information required to generate either a new linkscript from scratch or a linkscript update
   */
  @Override
  public IMxULinkScriptInputs getLinkScriptInputs(CpuCoreMode coreMode, boolean isTrustZoneEnabled, boolean isMultiCpuEnabled, boolean isLinkerScriptUpdateForced,
                                                    boolean isRemoveIsrVector, boolean isAddOTA, boolean isAddBootInfo) throws CoreException {
    // Pairs the given flags with the project and board this generator was built with.
    return new MCULinkScriptInputs(project, board, coreMode, isTrustZoneEnabled, isMultiCpuEnabled, isLinkerScriptUpdateForced, isRemoveIsrVector,
                                   isAddOTA, isAddBootInfo);
  }

  /**
   * Generate the linker script, either by updating an existing one or using the template engine (VELOCITY)
   */
  @Override
  public String doGenerate(IMxULinkScriptInputs linkScriptInputs, IProgressMonitor monitor) throws CoreException {
    String generatedLinkScriptContent = null;
    String sourceLinkScriptFile = null;
    // The database script takes precedence: when it exists, the inputs' source file is ignored
    // even if that file also exists.
    File ideDbLinkerScriptFile = MCULinkerDbResources.getLinkerScript(linkScriptInputs.getProject(),
                                                                      linkScriptInputs.getBoard(),
                                                                      linkScriptInputs.isAllInRam(),
                                                                      linkScriptInputs.getCoreMode());
    if ((ideDbLinkerScriptFile != null) && ideDbLinkerScriptFile.exists()) {
      sourceLinkScriptFile = ideDbLinkerScriptFile.getAbsolutePath();
    } else if ((linkScriptInputs.getSourceFile() != null) && linkScriptInputs.getSourceFile().exists()) {
      sourceLinkScriptFile = linkScriptInputs.getSourceFile().getAbsolutePath();
      
    }

    // Existence is checked again here, so a path found above but now gone sends control to the
    // template branch instead.
    if (sourceLinkScriptFile != null && new File(sourceLinkScriptFile).exists()) { // The linkerscript was generated previously, only needs to be updated
      try {
        // Copy the content of the generated file into a string
        byte[] encoded = Files.readAllBytes(new File(sourceLinkScriptFile).toPath());
        // Read in one piece as UTF-8, the same encoding used for template rendering below.
        generatedLinkScriptContent = new String(encoded, StandardCharsets.UTF_8);

        if (!linkScriptInputs.isEmptyPrj()) {
          generatedLinkScriptContent = doUpdate(linkScriptInputs, generatedLinkScriptContent, null);
        }

        generatedLinkScriptContent = patchCopyright(generatedLinkScriptContent, new NullProgressMonitor());

        // Returning here skips the doUpdate call at the end of the method, so an existing script
        // is updated exactly once.
        return generatedLinkScriptContent;
      } catch (IOException e) {
        popupErrorDialog(e, UiMessages.LinkScriptGenerator_Error_IOAccess_Dialog_Text);
        throw new CoreException(new Status(IStatus.ERROR, MCULinkerPlugin.getUniqueIdentifier(),
                                           UiMessages.LinkScriptGenerator_Error_IOAccess_Dialog_Text));
      }

    } else { // Create a new linker script from scratch
      // The caller's context class loader is saved so the finally block can restore it however the
      // try block ends.
      Thread thread = Thread.currentThread();
      ClassLoader loader = thread.getContextClassLoader();
      try {
        VelocityEngine templateEngine = new VelocityEngine();
        // Velocity runs with its own class loader as the context loader during init and merge, so
        // lookups through the context loader resolve against the Velocity library.
        thread.setContextClassLoader(templateEngine.getClass().getClassLoader());

        // A no-op SLF4J logger silences Velocity's own logging; failures are reported only through
        // the catch blocks below.
        templateEngine.addProperty("runtime.log.instance", new NOPLoggerFactory().getLogger(""));
        // Templates are loaded from the file system under the bare_project directory, so
        // linkscript.vm must be located there.
        templateEngine.addProperty("file.resource.loader.path", getLinkerScriptTemplateRepository().getAbsolutePath());
        // All properties are set before init, which reads them to configure the engine.
        templateEngine.init();

        // create a VelocityContext and add data objects
        VelocityContext templateContext = getTemplateContext(linkScriptInputs);
        if (templateContext == null) {
          MCULoggerPlugin.errorDialog(MCULinkerPlugin.getUniqueIdentifier(), UiMessages.LinkScriptGenerator_Error_Dialog_Title,
                                    UiMessages.LinkScriptGenerator_Error_InvalidTemplateContext_Dialog_Text, new IOException());
          throw new CoreException(new Status(IStatus.ERROR, MCULinkerPlugin.getUniqueIdentifier(),
                                             UiMessages.LinkScriptGenerator_Error_InvalidTemplateContext_Dialog_Text));
        }

        StringWriter writer = new StringWriter();
        // Merges linkscript.vm with the context into an in-memory writer; the template reads the
        // inputs object and the year from the context.
        templateEngine.mergeTemplate(getLinkScriptTemplateFile(), "UTF-8", templateContext, writer);
        generatedLinkScriptContent = writer.toString();
      } catch (ResourceNotFoundException e) {
        popupErrorDialog(e, UiMessages.LinkScriptGenerator_Error_MissingTemplate_Dialog_Text);
        throw new CoreException(new Status(IStatus.ERROR, MCULinkerPlugin.getUniqueIdentifier(),
                                           UiMessages.LinkScriptGenerator_Error_MissingTemplate_Dialog_Text));
      } catch (ParseErrorException e) {
        popupErrorDialog(e, UiMessages.LinkScriptGenerator_Error_InvalidTemplate_Dialog_Text);
        throw new CoreException(new Status(IStatus.ERROR, MCULinkerPlugin.getUniqueIdentifier(),
                                           UiMessages.LinkScriptGenerator_Error_InvalidTemplate_Dialog_Text));
      } catch (MethodInvocationException e) {
        popupErrorDialog(e, UiMessages.LinkScriptGenerator_Error_InvalidTemplate_Dialog_Text);
        throw new CoreException(new Status(IStatus.ERROR, MCULinkerPlugin.getUniqueIdentifier(),
                                           UiMessages.LinkScriptGenerator_Error_InvalidTemplate_Dialog_Text));
      } catch (VelocityException e) {
        popupErrorDialog(e, UiMessages.LinkScriptGenerator_Error_VelocityInitialization_Dialog_Text);
        throw new CoreException(new Status(IStatus.ERROR, MCULinkerPlugin.getUniqueIdentifier(),
                                           UiMessages.LinkScriptGenerator_Error_VelocityInitialization_Dialog_Text));
      } catch (URISyntaxException e) {
        popupErrorDialog(e, UiMessages.LinkScriptGenerator_Error_IOAccess_Dialog_Text);
        throw new CoreException(new Status(IStatus.ERROR, MCULinkerPlugin.getUniqueIdentifier(),
                                           UiMessages.LinkScriptGenerator_Error_IOAccess_Dialog_Text));
      } catch (IOException e) {
        popupErrorDialog(e, UiMessages.LinkScriptGenerator_Error_IOAccess_Dialog_Text);
        throw new CoreException(new Status(IStatus.ERROR, MCULinkerPlugin.getUniqueIdentifier(),
                                           UiMessages.LinkScriptGenerator_Error_IOAccess_Dialog_Text));
      } catch (Exception e) {
        popupErrorDialog(e, UiMessages.LinkScriptGenerator_Error_Internal_Dialog_Text);
        throw new CoreException(new Status(IStatus.ERROR, MCULinkerPlugin.getUniqueIdentifier(),
                                           UiMessages.LinkScriptGenerator_Error_Internal_Dialog_Text));
      } finally {
        // Restored on success and on every exception, so the thread does not keep Velocity's
        // loader after this call.
        thread.setContextClassLoader(loader);
      }
    }

    // Only the template branch reaches this point, so freshly rendered text gets the same heap,
    // stack and section edits as an existing script.
    if (!linkScriptInputs.isEmptyPrj()) {
      generatedLinkScriptContent = doUpdate(linkScriptInputs, generatedLinkScriptContent, null);
    }

    return generatedLinkScriptContent;
  }

  /**
   * Define the velocity context
   */
  private VelocityContext getTemplateContext(IMxULinkScriptInputs linkScriptInputs) {
    // create a VelocityContext and add data objects
    VelocityContext ctx = new VelocityContext();
    // The template addresses the inputs under this key.
    ctx.put("linkScriptInputs", linkScriptInputs);
    // Four-digit year of the current system date, available to the template as date.
    ctx.put("date", new SimpleDateFormat("yyyy").format(new Date()));

    return ctx;
  }

  /**
   * Popup an error dialog
   */
  private void popupErrorDialog(Exception e, String errorMsg) {
    // The dialog title is fixed; only the message and the attached exception vary with the
    // failure.
    MCULoggerPlugin.errorDialog(MCULinkerPlugin.getUniqueIdentifier(), UiMessages.LinkScriptGenerator_Error_Dialog_Title,
                              errorMsg, e);
  }

  /**
   * Return the directory holding the velocity template used to generate the linkscript from scratch
   *
   * @return the template directory
   * @throws URISyntaxException
   * @throws IOException
   */
  private static File getLinkerScriptTemplateRepository() throws URISyntaxException, IOException {
    // Resolved again on each call from the plugin's resource location; both the static block and
    // the template engine use it.
    return new File(MCULinkerPlugin.getResourceLocation() + File.separatorChar + BARE_PROJECT_DIRECTORY);
  }

  /**
   * Public so callers can learn the template name; doGenerate passes it to mergeTemplate as a path
   * relative to the template directory.
   */
  public String getLinkScriptTemplateFile() {
    return LINKSCRIPT_TEMPLATE;
  }

  /**
   * @param linkScriptInputs
   *          : The IMxULinkScriptInputs used to generate the input linkscript, as well as informations may be used for the update
   * @param linkScriptContent
   *          : The linkerscript to be update
   * @param monitor
   *          : A IProgressMonitor (not used)
   * @return The input linkerscript updated with the MCULinkScriptInputs, or null if the input linkerscript is null or empty
   */
  @Override
  public String doUpdate(IMxULinkScriptInputs linkScriptInputs, String linkScriptContent, IProgressMonitor monitor) {

    // Null or empty text yields null rather than an empty string, so callers must expect null.
    if (linkScriptContent == null || linkScriptContent.isEmpty()) {
      return null;
    }
    // Heap and stack sizes are applied on every update, forced or not.
    String _linkScriptContent = updateHeapAndStackSizes(linkScriptContent, linkScriptInputs.getHeapSize(), linkScriptInputs.getStackSize());

    // Without the forced flag only heap and stack change; regions and sections stay as they are.
    if (linkScriptInputs.isLinkerScriptUpdateForced()) {
      // If this is a boot path mode request
      if (isBootpathEditMode(linkScriptInputs)) {
        // Boot path modes only update symbols, adding a region when MMT is enabled; none of the MX
        // section steps in the else branch run for them.
        _linkScriptContent = MxLinkerScriptBootPath.UpdateSymbol(linkScriptInputs, _linkScriptContent);
        if (linkScriptInputs.isMmtEnabled()) {
            _linkScriptContent = MxLinkerScriptBootPath.AddNewRegion(linkScriptInputs, _linkScriptContent);
        }
      }
      else {
        // Order matters: regions are rewritten first, then doMXSynch removes sections placed in
        // regions missing from the memory set. The later steps insert sections anchored on
        // placements that use the updated region names.
        _linkScriptContent = updateMemories(_linkScriptContent, linkScriptInputs.getInternalMemorySet());
        _linkScriptContent = MxLinkScriptMmtSection.doMXSynch(_linkScriptContent, linkScriptInputs);
        _linkScriptContent = addNewSection(_linkScriptContent, linkScriptInputs.getInternalMemorySet());
        _linkScriptContent = MxLinkScriptMmtSection.addThreadx(_linkScriptContent, linkScriptInputs.getInternalMemorySet());
        if (linkScriptInputs.isAddOTA()) {
            // OTA and bootinfo sections go into the default read-only internal memory, located in
            // the script by its region name.
            _linkScriptContent = MxLinkScriptMmtSection.AddOta(_linkScriptContent,  linkScriptInputs.getDefaultReadOnlyInternalMemory());
        }
        if (linkScriptInputs.isRemoveIsrVector()) {
            _linkScriptContent = RemoveSection(_linkScriptContent, ISRVECTOR_SECTION_ID);
        }
        if (linkScriptInputs.isAddBootInfo()) {
            _linkScriptContent = MxLinkScriptMmtSection.AddBootinfo(_linkScriptContent, linkScriptInputs.getDefaultReadOnlyInternalMemory());
        }
      }
     
    }

    return _linkScriptContent;
  }
  
  /**
   * This method is dedicated to linkScriptInputs editing directly the bootpath section or data start symbol
   * 
   * @return boolean true if the boot mode is one of the boot path modes
   */
  private boolean isBootpathEditMode(IMxULinkScriptInputs linkScriptInputs) {
    // Membership test against the static list in MxLinkerScriptBootPath; doMXSynch checks the same
    // list to decide whether to keep symbol assignments.
    return MxLinkerScriptBootPath.bootPathModeList.contains(linkScriptInputs.getBootMode());
  }

}
