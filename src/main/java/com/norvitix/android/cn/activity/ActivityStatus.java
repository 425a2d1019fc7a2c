/*
 * Three named states an activity can be in: unknown, active and paused.
 */
package com.norvitix.android.cn.activity;

enum ActivityStatus {
  Unknown,
  Active,
  Paused
}
