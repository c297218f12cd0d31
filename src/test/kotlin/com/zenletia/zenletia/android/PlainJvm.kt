package com.zenletia.zenletia.android

/**
 * JUnit category of plain JVM tests (no Robolectric): surefire runs them in their own JVM without android-all
 * (execution jvm-tests in pom.xml), Robolectric tests in the default execution. A plain test is named *JvmTest.
 */
interface PlainJvm
