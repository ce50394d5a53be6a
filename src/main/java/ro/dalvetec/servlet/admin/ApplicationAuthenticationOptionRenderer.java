/*
 * Writes the HTML of the application-authentication select control into a StringBuilder the caller
 * passes in. render() writes the label and select tag. It then writes either one placeholder
 * option inside a disabled select, or a "Disabled" entry followed by the provider options.
 * Provider entries, plus an entry for a saved provider name that no provider matches, are
 * collected in a list, sorted by their shown name with the default-locale Collator, and then
 * written.
 */
package ro.dalvetec.servlet.admin;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ro.dalvetec.basic.xml.BasicXmlUtil;
import ro.dalvetec.ecss.webapp.auth.ApplicationAuthenticationProvider;
import ro.dalvetec.exml.workspace.api.PluginResourceBundle;

/**
 * Renders the options for the Application Authentication selector in the Admin Page.
 * It also adds an unknown provider if necessary - for example if some application authentication provider were
 * removed.
 * Ensures that not specifying any option will save an empty application authentication provider.
 *
 */
class ApplicationAuthenticationOptionRenderer {

  /**
   * Represents an option for the selector - its name, the value, if it is selected and if it is disabled
   */
  private class Option {
    /**
     * name is the text shown in the option; value is what the form submits.
     */
    private String name;
    private String value;
    private boolean isSelected;
    private boolean isDisabled;

    Option(String name, String value, boolean isSelected, boolean isDisabled) {
      this.name = name;
      this.value = value;
      this.isSelected = isSelected;
      this.isDisabled = isDisabled;
    }
  }

  /**
   * The saved provider name; null means authentication is disabled, which selects the "Disabled"
   * entry.
   */
  private String currentAuthProviderFromOptions;
  private PluginResourceBundle rb;
  private StringBuilder form;
  private List<Option> options = new ArrayList<>();
  private List<ApplicationAuthenticationProvider> providers;

  public static final String SELECT_NAME = "app-auth";

  ApplicationAuthenticationOptionRenderer(
      String currentOption,
      PluginResourceBundle rb,
      StringBuilder form,
      List<ApplicationAuthenticationProvider> providers) {

    this.currentAuthProviderFromOptions = currentOption;
    this.rb = rb;
    this.form = form;
    this.providers = providers;
  }

  /**
   * Renders the options
   */
  void render() {
    form.append("<label class=\"application-authentication\">"
        + BasicXmlUtil.escape(rb.getMessage("Application_authentication")));
    form.append("  <select name=\"").append(SELECT_NAME).append("\" ").append(" class=\"oxy-combo\"");

    // True only when the provider list is empty and the saved name is null. With no providers and
    // a saved "ldap", the saved name counts as unknown, so the else branch writes "Disabled" plus
    // a selected, disabled "ldap" entry.
    if (thereAreNoProvidersAvailable() && !isAuthProviderFromOptionsUnknown()) {
      form.append(" disabled>");
      addNoProvidersOption();
    } else {
      form.append(">");
      // Written straight to the form rather than added to the list, so it stays first whatever the
      // sort order; its empty value saves an empty provider.
      renderDisabledAuthenticationOption();
      addApplicationAuthenticationProvidersOptions();
      if (isAuthProviderFromOptionsUnknown()) {
        addUnknownProviderAlreadySavedOption();
      }
      renderProviderOptions();
    }

    form.append("  </select>");
    form.append("</label>");
  }

  private void addUnknownProviderAlreadySavedOption() {
    // The raw saved name serves as both label and value. It is marked selected so the current
    // setting shows, and disabled so it cannot be picked again.
    Option option = new Option(
      currentAuthProviderFromOptions, currentAuthProviderFromOptions, true, true);
    options.add(option);
  }

  private boolean isDisabledAuthenticationOptionSelected() {
    return currentAuthProviderFromOptions == null;
  }

  private boolean thereAreNoProvidersAvailable() {
    return providers.isEmpty();
  }

  private boolean isAuthProviderFromOptionsUnknown() {
    if (currentAuthProviderFromOptions == null) {
      return false;
    }

    return !isAuthProviderFromOptionsAvailable();
  }

  private boolean isAuthProviderFromOptionsAvailable() {
    boolean authProviderFromOptionsIsAvailable = false;

    for (ApplicationAuthenticationProvider provider : providers) {
      // Matches on getName(), the submitted value, not the display name.
      if (provider.getName().equals(currentAuthProviderFromOptions)) {
        authProviderFromOptionsIsAvailable = true;
        break;
      }
    }

    return authProviderFromOptionsIsAvailable;
  }

  private void addApplicationAuthenticationProvidersOptions() {
    for (ApplicationAuthenticationProvider provider : providers) {
      String providerName = provider.getName();
      String displayName = provider.getDisplayName();

      Option option = new Option(
          displayName, providerName, isAuthenticationEnabledForProvider(providerName), false);
      options.add(option);
    }
  }

  private boolean isAuthenticationEnabledForProvider(String providerName) {
    return providerName.equals(currentAuthProviderFromOptions);
  }

  private void addNoProvidersOption() {
    form.append("<option value=\"\">");
    form.append(rb.getMessage("No_authentication_provider"));
    form.append("</option>");
  }

  private void renderDisabledAuthenticationOption() {
    boolean isSelected = isDisabledAuthenticationOptionSelected();
    Option option = new Option(rb.getMessage("Disabled"), "", isSelected, false);
    renderOption(option);
  }

  private void renderProviderOptions() {
    // Sorting is by the shown name, so an unknown saved entry, labelled with its raw name, sorts
    // among the provider display names.
    final Collator collator = Collator.getInstance();
    Collections.sort(options, (option1, option2) ->
        collator.compare(option1.name, option2.name));

    for (Option option : options) {
      renderOption(option);
    }
  }

  private void renderOption(Option option) {
    form.append("<option value=\"").append(BasicXmlUtil.escape(option.value)).append("\"");
    if (option.isSelected) {
      // The trailing space keeps "disabled" separate when both apply, giving for example <option
      // value="x" selected disabled>.
      form.append(" selected ");
    }
    if (option.isDisabled) {
      form.append("disabled");
    }
    form.append(">");
    form.append(BasicXmlUtil.escape(option.name) + "</option>");
  }
}
