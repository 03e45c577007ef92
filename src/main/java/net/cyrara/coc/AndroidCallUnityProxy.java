package net.cyrara.coc;

/**
 * The game's scripts implement this and hand it to CocUtils.setAndroidCallUnityProxy.
 */
public interface AndroidCallUnityProxy {
    void Android2Unity(String value);
}
