package ro.dalvetec.servlet;

import java.security.SecureRandom;

/**
 * Source of the random numbers used for ids that must not be guessed.
 */
public class RandomGeneratorProvider {

  /**
   * One generator shared by every instance of this provider.
   */
  private static final SecureRandom RANDOM = new SecureRandom();

  /**
   * @return A strong random generator.
   */
  public SecureRandom getRandom() {
    return RANDOM;
  }
}
