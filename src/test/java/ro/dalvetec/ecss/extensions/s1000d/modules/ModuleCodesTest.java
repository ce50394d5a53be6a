/*
 * Tests how S1000D codes are parsed and written. DataModuleCode and PublicationModuleCode parse
 * code strings into fields and write reference fragments. InformationControlNumber parses ICNs and
 * writes figure, graphic, symbol or multimedia fragments for an ImageInfo and a target chosen from
 * the parent element and multimedia type. Other checks tell candidate files by root element and
 * which parent elements may receive each reference.
 */
package ro.dalvetec.ecss.extensions.s1000d.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ro.dalvetec.ecss.dita.ImageInfo;
import ro.dalvetec.ecss.extensions.s1000d.modules.InformationControlNumber.ICNType;
import ro.dalvetec.ecss.extensions.s1000d.modules.InformationControlNumber.IcnTarget;

/**
 * The S1000D codes: parsed, written back as references, figures and graphics, and told apart.
 */
public class ModuleCodesTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Fields map as the expected fragment shows: "D00" is the system code, the next "00" splits into
   * sub-system "0" and sub-sub-system "0", "00AA" into disassembly code "00" and variant "AA",
   * "041A" into info code "041" and variant "A"; "_001-00" gives issue and in-work number,
   * "_EN-US" the language.
   */
  private static final String DMC = "DMC-S1000DBIKE-AAA-D00-00-00-00AA-041A-A_001-00_EN-US";

  @Test
  public void dataModuleCodeIsParsedAndWrittenAsReference() {
    DataModuleCode dmc = DataModuleCode.parse(DMC).get();
    // Language comes out lower case and country upper case; true includes issueInfo.
    assertEquals("<dmRef><dmRefIdent><dmCode modelIdentCode=\"S1000DBIKE\" systemDiffCode=\"AAA\" "
        + "systemCode=\"D00\" subSystemCode=\"0\" subSubSystemCode=\"0\" assyCode=\"00\" disassyCode=\"00\" "
        + "disassyCodeVariant=\"AA\" infoCode=\"041\" infoCodeVariant=\"A\" itemLocationCode=\"A\" />"
        + "<issueInfo issueNumber=\"001\" inWork=\"00\" /><language languageIsoCode=\"en\" countryIsoCode=\"US\" />"
        + "</dmRefIdent></dmRef>", dmc.toDmRefFragment(true));
    // False leaves out issueInfo.
    assertFalse(dmc.toDmRefFragment(false).contains("issueInfo"));
  }

  @Test
  public void dataModuleCodeLearnCodesAreWritten() {
    // The extra segment "T83C" after the item location splits into learn code "T83" and learn
    // event code "C".
    DataModuleCode dmc = DataModuleCode.parse(
        "DMC-S1000DBIKE-AAA-D00-00-00-00AA-041A-A-T83C_001-00_EN-US").get();
    assertEquals("T83", dmc.learnCode());
    assertEquals("C", dmc.learnEventCode());
    assertTrue(dmc.toDmRefFragment(false).contains("learnCode=\"T83\" learnEventCode=\"C\" />"));
  }

  @Test
  public void dataModuleCodeWithoutIssueAndLanguageOrTooFewFieldsIsRefused() {
    // Refused in turn: no issue or language, no language, a "DM" prefix with no fields, and one
    // segment short.
    assertFalse(DataModuleCode.parse("DMC-S1000DBIKE-AAA-D00-00-00-00AA-041A-A").isPresent());
    assertFalse(DataModuleCode.parse("DMC-S1000DBIKE-AAA-D00-00-00-00AA-041A-A_001").isPresent());
    assertFalse(DataModuleCode.parse("DM_001-00_EN-US").isPresent());
    assertFalse(DataModuleCode.parse("DMC-S1000DBIKE-AAA-D00-00-00_001-00_EN-US").isPresent());
  }

  @Test
  public void dataModuleCodeShortFieldsGiveEmptyParts() {
    // A one-character sub-system field, "00" disassembly without variant and "041" info code
    // without variant give empty parts; lower-case "us" is upper-cased.
    DataModuleCode dmc = DataModuleCode.parse("DMC-M-A-D00-0-00-00-041-A_001-00_en-us").get();
    assertEquals("", dmc.subSystemCode());
    assertEquals("", dmc.disassyCodeVariant());
    assertEquals("", dmc.infoCodeVariant());
    assertEquals("US", dmc.countryIsoCode());
  }

  @Test
  public void publicationModuleCodeIsParsedAndWrittenAsReference() {
    // Four fields: model, issuer, number, volume; "EN-us" gives language "en" and country "US",
    // written country first.
    PublicationModuleCode pmc = PublicationModuleCode.parse("PMC-S1000DBIKE-C3002-EPWG1-00_001-00_EN-us").get();
    assertEquals("<pmRef><pmRefIdent><pmCode\n modelIdentCode=\"S1000DBIKE\" pmIssuer=\"C3002\" "
        + "pmNumber=\"EPWG1\" pmVolume=\"00\" /><issueInfo issueNumber=\"001\" inWork=\"00\" />"
        + "<language countryIsoCode=\"US\" languageIsoCode=\"en\" /></pmRefIdent></pmRef>", pmc.toPmRefFragment());
  }

  @Test
  public void publicationModuleCodeMalformedIsRefused() {
    // Refused in turn: no volume, no language, no in-work number, the bare prefix, and null.
    assertFalse(PublicationModuleCode.parse("PMC-S1000DBIKE-C3002-EPWG1_001-00_EN-US").isPresent());
    assertFalse(PublicationModuleCode.parse("PMC-S1000DBIKE-C3002-EPWG1-00_001-00").isPresent());
    assertFalse(PublicationModuleCode.parse("PMC-S1000DBIKE-C3002-EPWG1-00_001_EN-US").isPresent());
    assertFalse(PublicationModuleCode.parse("PMC").isPresent());
    assertFalse(PublicationModuleCode.parse(null).isPresent());
  }

  @Test
  public void candidatesAreToldByTheRootElement() throws Exception {
    // The root name decides, after an XML declaration and a comment; a namespace declaration on
    // the root does no harm.
    URL dm = xml("dm.xml", "<?xml version=\"1.0\"?><!-- c --><dmodule><content/></dmodule>");
    URL pm = xml("pm.xml", "<pm xmlns:x=\"urn:x\"><content/></pm>");
    URL text = xml("bad.xml", "not xml");
    assertTrue(DataModuleCode.isCodeCandidate(dm));
    assertFalse(DataModuleCode.isCodeCandidate(pm));
    assertTrue(PublicationModuleCode.isCodeCandidate(pm));
    // Text that is not XML is no candidate, nor is a missing file; no exception escapes.
    assertFalse(PublicationModuleCode.isCodeCandidate(text));
    assertFalse(DataModuleCode.isCodeCandidate(new File(tmp.getRoot(), "missing.xml").toURI().toURL()));
    // ICN candidates are told by the upper-case prefix alone; "icn-" does not count.
    assertTrue(InformationControlNumber.isCodeCandidate("ICN-1"));
    assertFalse(InformationControlNumber.isCodeCandidate("icn-1"));
  }

  private URL xml(String name, String content) throws Exception {
    // newFile refuses an existing name, so each call in a test uses its own.
    File f = tmp.newFile(name);
    Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
    return f.toURI().toURL();
  }

  @Test
  public void icnIsParsedAndWrittenAsFigure() {
    // Nine fields after the prefix make a model-ident based number.
    InformationControlNumber icn = InformationControlNumber.parse(
        "ICN-S1000DBIKE-AAA-D000000-0-U8025-00525-A-04-1").get();
    assertEquals(ICNType.MODEL_IDENT_BASED, icn.type());
    // The title " Pump " is trimmed; width "12" with unit "[pt]" becomes "12pt", height "3.5" with
    // "cm" becomes "3.5cm"; the empty last value, the scale, adds nothing.
    ImageInfo info = new ImageInfo("file:/f.png", null, " Pump ", null, null, null, "12", "[pt]", "3.5", "cm", "");
    assertEquals("<figure>\n<title>Pump</title>\n<graphic infoEntityIdent=\"ICN-S1000DBIKE-AAA-D000000-0-U8025-00525-A-04-1\""
        + " reproductionWidth=\"12pt\" reproductionHeight=\"3.5cm\"/></figure>", icn.toFigureFragment(info));
  }

  @Test
  public void icnFigureTitleIsEscaped() {
    InformationControlNumber icn = InformationControlNumber.parse("ICN-C0419-S1000D0360-001-01").get();
    // The &, < and > in the title are written as entities.
    ImageInfo info = new ImageInfo("file:/f.png", null, "Pump & valve <A>", null, null, null, "", null, "", null, "");
    assertTrue(icn.toFigureFragment(info).contains("<title>Pump &amp; valve &lt;A&gt;</title>"));
  }

  @Test
  public void icnCageBasedNeedsFourFieldsAndModelBasedNine() {
    // Four fields make a cage-based number, and toCode gives the string back unchanged.
    InformationControlNumber cage = InformationControlNumber.parse("ICN-C0419-S1000D0360-001-01").get();
    assertEquals(ICNType.CAGE_BASED, cage.type());
    assertEquals("ICN-C0419-S1000D0360-001-01", cage.toCode());
    // Five fields, eight fields and a DMC prefix are all refused.
    assertFalse(InformationControlNumber.parse("ICN-C0419-S1000D0360-001-01-X").isPresent());
    assertFalse(InformationControlNumber.parse("ICN-A-B-C-D-E-F-G-H").isPresent());
    assertFalse(InformationControlNumber.parse("DMC-A-B-C-D").isPresent());
  }

  @Test
  public void icnFragmentFollowsTheTarget() {
    InformationControlNumber icn = InformationControlNumber.parse("ICN-C0419-S1000D0360-001-01").get();
    // Scale "50" with empty width and height: only reproductionScale is written.
    ImageInfo scaled = new ImageInfo("file:/f.mp4", null, "", null, null, null, "", null, "", null, "50");
    assertEquals("<graphic infoEntityIdent=\"ICN-C0419-S1000D0360-001-01\" reproductionScale=\"50\"/>",
        InformationControlNumber.toIcnFragment(icn, IcnTarget.GRAPHIC, scaled, null));
    // A symbol gets no reproduction attributes, so no ImageInfo is needed.
    assertEquals("<symbol infoEntityIdent=\"ICN-C0419-S1000D0360-001-01\"/>",
        InformationControlNumber.toIcnFragment(icn, IcnTarget.SYMBOL, null, null));
    // The multimedia type is written before the scale.
    assertEquals("<multimediaObject infoEntityIdent=\"ICN-C0419-S1000D0360-001-01\" multimediaType=\"video\""
        + " reproductionScale=\"50\"/>",
        InformationControlNumber.toIcnFragment(icn, IcnTarget.MULTIMEDIA_OBJECT, scaled, "video"));
    // A null target falls back to a figure with an empty title.
    assertEquals("<figure>\n<title></title>\n<graphic infoEntityIdent=\"ICN-C0419-S1000D0360-001-01\"/></figure>",
        InformationControlNumber.toIcnFragment(icn, null, null, null));
    // The NULL target writes nothing and returns null.
    assertNull(InformationControlNumber.toIcnFragment(icn, IcnTarget.NULL, null, null));
  }

  @Test
  public void icnTargetDependsOnTheElementAndTheMultimediaType() {
    // table takes a graphic; para takes a symbol even when a video is at hand.
    assertEquals(IcnTarget.GRAPHIC, InformationControlNumber.evaluateIcnTargetForElement("table", null));
    assertEquals(IcnTarget.SYMBOL, InformationControlNumber.evaluateIcnTargetForElement("para", "video"));
    // levelledPara allows figures and multimedia objects: the figure wins.
    assertEquals(IcnTarget.FIGURE, InformationControlNumber.evaluateIcnTargetForElement("levelledPara", "video"));
    // multimediaAlts takes a multimedia object only when there is a multimedia type.
    assertEquals(IcnTarget.MULTIMEDIA_OBJECT,
        InformationControlNumber.evaluateIcnTargetForElement("multimediaAlts", "audio"));
    assertNull(InformationControlNumber.evaluateIcnTargetForElement("multimediaAlts", null));
    // dmRef takes no ICN at all.
    assertNull(InformationControlNumber.evaluateIcnTargetForElement("dmRef", null));
  }

  @Test
  public void multimediaTypeComesFromTheExtensionInAnyCase() throws Exception {
    // The extension is matched ignoring case, so ".MOV" counts as video.
    assertEquals("video", InformationControlNumber.detectMultimediaType(new URL("file:/a/clip.MOV")));
    assertEquals("video", InformationControlNumber.detectMultimediaType(new URL("http://h/a/anim.fla")));
    assertEquals("audio", InformationControlNumber.detectMultimediaType(new URL("file:/a/b.mp3")));
    assertEquals("3d", InformationControlNumber.detectMultimediaType(new URL("file:/a/b.step")));
    assertEquals("other", InformationControlNumber.detectMultimediaType(new URL("file:/a/b.pdf")));
    // PNG and a missing extension give no multimedia type, so null.
    assertNull(InformationControlNumber.detectMultimediaType(new URL("file:/a/b.png")));
    assertNull(InformationControlNumber.detectMultimediaType(new URL("file:/a/noextension")));
  }

  @Test
  public void allowedParentsDependOnTheReference() {
    assertTrue(DataModuleCode.isAllowedParentElement("para"));
    assertFalse(DataModuleCode.isAllowedParentElement("figure"));
    // A null parent is refused rather than thrown on.
    assertFalse(DataModuleCode.isAllowedParentElement(null));
    assertTrue(PublicationModuleCode.isAllowedParentElement("pmEntry"));
    assertFalse(PublicationModuleCode.isAllowedParentElement("dmEntry"));
    // The ICN check pairs a parent with the element to insert: para takes a symbol but not a
    // figure.
    assertTrue(InformationControlNumber.isAllowedParentElement("figure", "graphic"));
    assertTrue(InformationControlNumber.isAllowedParentElement("para", "symbol"));
    assertTrue(InformationControlNumber.isAllowedParentElement("levelledPara", "figure"));
    assertTrue(InformationControlNumber.isAllowedParentElement("multimediaAlts", "multimediaObject"));
    assertFalse(InformationControlNumber.isAllowedParentElement("para", "figure"));
    assertFalse(InformationControlNumber.isAllowedParentElement("para", "dmRef"));
  }
}
