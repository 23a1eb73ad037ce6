/*
 * Main TV activity; all of its behavior comes from TVMainActivityBase.
 */
package fi.lanrovia.hbx.api.client.tv.view.main

class TVActivity : TVMainActivityBase() {}
