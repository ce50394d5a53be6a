package ro.dalvetec.xml.generator;

/**
 * Generation settings for the elements matched by a key of the form {namespace}name, where
 * namespace may be "&lt;NO_NAMESPACE&gt;" or "&lt;ANY&gt;" and name may be "&lt;ANY&gt;".
 */
public class Settings {

  /**
   * Matched exactly against the keys getSettings builds, such as "{urn:a}item" or "{<ANY>}<ANY>".
   * A later Settings with the same key replaces this one.
   */
  private final String key;
  /**
   * Copied into the RecursionStack whenever a matching element is entered.
   */
  private final int recurseLevel;
  /**
   * Only 1 is random. In a substitution group, any other value keeps the head, or its first member
   * when the head is abstract. In a choice, values other than 0 and 1 write every particle.
   */
  private final short choiceAndSubstitutionGroupOption;
  private final boolean additionalCommented;
  private final boolean optElements;
  private final boolean optAttributes;
  private final int generateContent;
  /**
   * Passed as the preferred count to RandomPicker.pick. For an unbounded particle in a model group
   * it is also the max, so -1 there leaves the max unbounded.
   */
  private final int preferedRepetable;
  private final PossibleValues possibleValues;

  /**
   * @param key The key of the matched elements.
   * @param recurseLevel How many times an element may nest in itself.
   * @param choiceAndSubstitutionGroupOption 0: first choice / member, 1: random.
   * @param additionalCommented Write the other choices / members as comments.
   * @param optElements Write optional elements.
   * @param optAttributes Write optional attributes.
   * @param generateContent 2 for random values and choices, else the first ones.
   * @param preferedRepetable The preferred repeat count, -1 for none.
   * @param possibleValues The values to use for the element, or null.
   */
  public Settings(String key, int recurseLevel, short choiceAndSubstitutionGroupOption,
      boolean additionalCommented, boolean optElements, boolean optAttributes,
      int generateContent, int preferedRepetable, PossibleValues possibleValues) {
    this.key = key;
    this.recurseLevel = recurseLevel;
    this.choiceAndSubstitutionGroupOption = choiceAndSubstitutionGroupOption;
    this.additionalCommented = additionalCommented;
    this.optElements = optElements;
    this.optAttributes = optAttributes;
    this.generateContent = generateContent;
    this.preferedRepetable = preferedRepetable;
    this.possibleValues = possibleValues;
  }

  public String getKey() {
    return key;
  }

  public int getRecurseLevel() {
    return recurseLevel;
  }

  public short getChoiceAndSubstitutionGroupOption() {
    return choiceAndSubstitutionGroupOption;
  }

  public boolean isAdditionalCommentedChoiceOrSubstitutionGroup() {
    return additionalCommented;
  }

  public boolean generateOptElements() {
    return optElements;
  }

  public boolean generateOptAttributes() {
    return optAttributes;
  }

  public int getGenerateContent() {
    return generateContent;
  }

  public int getPreferedRepetable() {
    return preferedRepetable;
  }

  public PossibleValues getElementPossibleValues() {
    return possibleValues;
  }
}
