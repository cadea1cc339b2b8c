/*
 * Binds a "name" element: an optional key and one optional text per language, read and written
 * through the annotated fields by the Simple XML serializer. Each language element maps to its own
 * field, the fallback elements included, and no getter merges them. Choosing between "de" and
 * "de-DE", or among zh, zh-Hans, zh-CN and zh-Hant, is left to the caller. For example, a file
 * with only <de-DE>Prozess</de-DE> yields getDe() null and getDeDE() "Prozess". InformationType
 * extends this class and inherits every mapping; GroupType repeats most of them in a separate
 * class.
 */
package de.selvira.e3xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Localized name of an element: one child element per language, "key" holding the language-neutral
 * type key. The "id" element is the Indonesian text. de-DE, en-US, ru-RU, zh and zh-CN are read as
 * fallbacks for older files.
 */
@Root(name = "name")
public class NameType {

    /**
     * Null when absent; a name may carry a key without any language text, or texts without a key,
     * since nothing here requires either.
     */
    @Element(name = "key", required = false)
    protected String key;

    /**
     * Hyphens are not legal in Java identifiers, so "zh-Hans" and the other hyphenated element
     * names map to camel-case fields.
     */
    @Element(name = "zh-Hans", required = false)
    protected String zhHans;

    @Element(name = "de", required = false)
    protected String de;

    @Element(name = "en", required = false)
    protected String en;

    @Element(name = "ru", required = false)
    protected String ru;

    @Element(name = "es", required = false)
    protected String es;

    @Element(name = "fr", required = false)
    protected String fr;

    @Element(name = "ja", required = false)
    protected String ja;

    @Element(name = "nl", required = false)
    protected String nl;

    @Element(name = "it", required = false)
    protected String it;

    @Element(name = "pt", required = false)
    protected String pt;

    /**
     * "pt" and "pt-PT" stay separate: reading only "pt-PT" leaves getPt null.
     */
    @Element(name = "pt-PT", required = false)
    protected String ptPT;

    @Element(name = "da", required = false)
    protected String da;

    @Element(name = "fi", required = false)
    protected String fi;

    @Element(name = "nb", required = false)
    protected String nb;

    @Element(name = "sv", required = false)
    protected String sv;

    @Element(name = "ko", required = false)
    protected String ko;

    @Element(name = "zh-Hant", required = false)
    protected String zhHant;

    @Element(name = "pl", required = false)
    protected String pl;

    @Element(name = "uk", required = false)
    protected String uk;

    @Element(name = "tr", required = false)
    protected String tr;

    @Element(name = "ar", required = false)
    protected String ar;

    @Element(name = "hr", required = false)
    protected String hr;

    @Element(name = "cs", required = false)
    protected String cs;

    @Element(name = "el", required = false)
    protected String el;

    @Element(name = "he", required = false)
    protected String he;

    @Element(name = "ro", required = false)
    protected String ro;

    @Element(name = "sk", required = false)
    protected String sk;

    @Element(name = "th", required = false)
    protected String th;

    /**
     * Field bound to the "id" child element; it holds text, not an identifier, and is unrelated to
     * the id attribute kept by the owning ModelType, ModelTypeType or ObjectType.
     */
    @Element(name = "id", required = false)
    protected String id;

    @Element(name = "ms", required = false)
    protected String ms;

    @Element(name = "en-GB", required = false)
    protected String enGB;

    @Element(name = "en-AU", required = false)
    protected String enAU;

    @Element(name = "ca", required = false)
    protected String ca;

    @Element(name = "hu", required = false)
    protected String hu;

    @Element(name = "vi", required = false)
    protected String vi;

    /**
     * The fallback fields start here; they are filled only when the file uses those element names,
     * and writing keeps them as separate elements beside de, en and ru.
     */
    @Element(name = "de-DE", required = false)
    protected String deDE;

    @Element(name = "en-US", required = false)
    protected String enUS;

    @Element(name = "ru-RU", required = false)
    protected String ruRU;

    /**
     * zh and zh-CN each have their own field next to zh-Hans and zh-Hant, so a file may set any
     * mix of the four.
     */
    @Element(name = "zh", required = false)
    protected String zh;

    @Element(name = "zh-CN", required = false)
    protected String zhCN;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getZhHans() {
        return zhHans;
    }

    public void setZhHans(String zhHans) {
        this.zhHans = zhHans;
    }

    /**
     * Null when only de-DE was present; that text is reached through getDeDE.
     */
    public String getDe() {
        return de;
    }

    public void setDe(String de) {
        this.de = de;
    }

    /**
     * Returns only the "en" element; en-US, en-GB and en-AU are reached through their own getters
     * and never substitute for a missing "en".
     */
    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public String getRu() {
        return ru;
    }

    public void setRu(String ru) {
        this.ru = ru;
    }

    public String getEs() {
        return es;
    }

    public void setEs(String es) {
        this.es = es;
    }

    public String getFr() {
        return fr;
    }

    public void setFr(String fr) {
        this.fr = fr;
    }

    public String getJa() {
        return ja;
    }

    public void setJa(String ja) {
        this.ja = ja;
    }

    public String getNl() {
        return nl;
    }

    public void setNl(String nl) {
        this.nl = nl;
    }

    public String getIt() {
        return it;
    }

    public void setIt(String it) {
        this.it = it;
    }

    public String getPt() {
        return pt;
    }

    public void setPt(String pt) {
        this.pt = pt;
    }

    public String getPtPT() {
        return ptPT;
    }

    public void setPtPT(String ptPT) {
        this.ptPT = ptPT;
    }

    public String getDa() {
        return da;
    }

    public void setDa(String da) {
        this.da = da;
    }

    public String getFi() {
        return fi;
    }

    public void setFi(String fi) {
        this.fi = fi;
    }

    public String getNb() {
        return nb;
    }

    public void setNb(String nb) {
        this.nb = nb;
    }

    public String getSv() {
        return sv;
    }

    public void setSv(String sv) {
        this.sv = sv;
    }

    public String getKo() {
        return ko;
    }

    public void setKo(String ko) {
        this.ko = ko;
    }

    public String getZhHant() {
        return zhHant;
    }

    public void setZhHant(String zhHant) {
        this.zhHant = zhHant;
    }

    public String getPl() {
        return pl;
    }

    public void setPl(String pl) {
        this.pl = pl;
    }

    public String getUk() {
        return uk;
    }

    public void setUk(String uk) {
        this.uk = uk;
    }

    public String getTr() {
        return tr;
    }

    public void setTr(String tr) {
        this.tr = tr;
    }

    public String getAr() {
        return ar;
    }

    public void setAr(String ar) {
        this.ar = ar;
    }

    public String getHr() {
        return hr;
    }

    public void setHr(String hr) {
        this.hr = hr;
    }

    public String getCs() {
        return cs;
    }

    public void setCs(String cs) {
        this.cs = cs;
    }

    public String getEl() {
        return el;
    }

    public void setEl(String el) {
        this.el = el;
    }

    public String getHe() {
        return he;
    }

    public void setHe(String he) {
        this.he = he;
    }

    public String getRo() {
        return ro;
    }

    public void setRo(String ro) {
        this.ro = ro;
    }

    public String getSk() {
        return sk;
    }

    public void setSk(String sk) {
        this.sk = sk;
    }

    public String getTh() {
        return th;
    }

    public void setTh(String th) {
        this.th = th;
    }

    /**
     * Returns the text of the "id" language element; a caller looking for an identifier of the
     * named element has to use the owner's id attribute instead.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMs() {
        return ms;
    }

    public void setMs(String ms) {
        this.ms = ms;
    }

    public String getEnGB() {
        return enGB;
    }

    public void setEnGB(String enGB) {
        this.enGB = enGB;
    }

    public String getEnAU() {
        return enAU;
    }

    public void setEnAU(String enAU) {
        this.enAU = enAU;
    }

    public String getCa() {
        return ca;
    }

    public void setCa(String ca) {
        this.ca = ca;
    }

    public String getHu() {
        return hu;
    }

    public void setHu(String hu) {
        this.hu = hu;
    }

    public String getVi() {
        return vi;
    }

    public void setVi(String vi) {
        this.vi = vi;
    }

    /**
     * Returns the de-DE fallback text exactly as read; whether it overrides getDe or fills a gap
     * in it is decided by the caller.
     */
    public String getDeDE() {
        return deDE;
    }

    public void setDeDE(String deDE) {
        this.deDE = deDE;
    }

    /**
     * en-US counterpart of getDeDE, independent of getEn.
     */
    public String getEnUS() {
        return enUS;
    }

    public void setEnUS(String enUS) {
        this.enUS = enUS;
    }

    /**
     * ru-RU counterpart of getDeDE, independent of getRu.
     */
    public String getRuRU() {
        return ruRU;
    }

    public void setRuRU(String ruRU) {
        this.ruRU = ruRU;
    }

    /**
     * Returns the plain "zh" text; GroupType has a field of the same name, but the two classes
     * share no code.
     */
    public String getZh() {
        return zh;
    }

    public void setZh(String zh) {
        this.zh = zh;
    }

    /**
     * Returns the zh-CN text, which exists only in this class and its subclass InformationType,
     * not in GroupType.
     */
    public String getZhCN() {
        return zhCN;
    }

    /**
     * Setting this leaves zh and zhHans untouched, so a written name can carry several Chinese
     * elements at once.
     */
    public void setZhCN(String zhCN) {
        this.zhCN = zhCN;
    }
}
