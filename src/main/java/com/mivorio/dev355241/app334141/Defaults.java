/*
 * Holds two package-visible static sizes, which are zero until something assigns them.
 */
package com.mivorio.dev355241.app334141;

public final class Defaults {
  static int sizeB;
  static int sizeA;
}
