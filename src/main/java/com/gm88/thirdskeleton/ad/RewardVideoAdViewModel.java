/*
 * Empty class with no fields or methods; the fragment declares a field of this type.
 */
package com.gm88.thirdskeleton.ad;

public class RewardVideoAdViewModel {
}
