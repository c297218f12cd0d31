// Runs inside Maven (gmavenplus-plugin, goal execute, phase initialize) with `project`, `session`, `log`
// bound, plus the <properties> of the execution as variables:
//   androidDependencies / androidTestDependencies : g:a:v of Android libraries (AARs or jars), one per line
//   androidExcludes                               : g:a (or g:*) never to take, one per line
//   androidPackage, androidManifest, androidResDir, androidAssetsDir, frameworkRes (min/target SDK: in the manifest)
//
// What it does:
// 1. Resolves the Android libraries' graph itself, the way Gradle would: one version per group:artifact
//    (the highest asked for; a POM's own dependencyManagement of an androidx group counts as a constraint,
//    like the Gradle module's constraints it stands for), whatever <type> the POMs give (Gradle-published
//    POMs name AARs without <type>aar</type>, and KMP modules by their root name). Maven's own resolver
//    can't: it fails on "Could not find artifact ...:jar" and on exact-range conflicts. Where the graph meets
//    an artifact Maven resolved from <dependencies>, the higher version wins (and scope compile over test).
// 2. Unpacks every AAR (its own and any Maven resolved, e.g. androidx.test:monitor from Robolectric) and
//    puts classes.jar (+ libs/*.jar) on the compile/test class paths as ordinary jar artifacts. Jars without
//    classes (KMP root modules: metadata only) are left out.
// 3. Runs Debian's aapt over the app's res/ plus every library's res/ (made readable for aapt 1 first) ->
//    the merged resource table target/android/resources.ap_ and its R.txt; writes R classes for the app
//    package (every symbol) and each library package (the symbols of its own R.txt), with the final ids,
//    compiles them to r.jar (on the class path), and writes com/android/tools/test_config.properties
//    (a test resource) so that Robolectric loads the .ap_ in its default binary resources mode.

import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.apache.maven.model.Resource
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.resolution.ArtifactDescriptorRequest
import org.eclipse.aether.resolution.ArtifactRequest
import org.apache.maven.artifact.versioning.ComparableVersion

import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

long t0 = System.currentTimeMillis()
// 0. the sources kotlinc compiles: every file under sourceDir but those that excludedSourcesFile lists,
//    linked into includedSourceDir
File srcRoot = new File(sourceDir)
File included = new File(includedSourceDir); included.deleteDir(); included.mkdirs()
def excludedFiles = new File(excludedSourcesFile).readLines('UTF-8')*.trim().findAll { it && !it.startsWith('#') } as Set
def missing = excludedFiles.findAll { !new File(srcRoot, it).isFile() }
if (missing) throw new IllegalStateException("$excludedSourcesFile names files that don't exist: $missing")
srcRoot.eachFileRecurse { f ->
    def rel = srcRoot.toPath().relativize(f.toPath()).toString().replace('\\', '/')
    if (f.isFile() && !(rel in excludedFiles)) {
        File link = new File(included, rel); link.parentFile.mkdirs()
        java.nio.file.Files.createSymbolicLink(link.toPath(), f.toPath().toAbsolutePath())
    }
}
if (!new File(frameworkRes).isFile() || !System.getenv('PATH').split(':').any { new File(it, 'aapt').canExecute() }) {
    throw new IllegalStateException("needs Debian's aapt and $frameworkRes: apt-get install -y aapt android-framework-res")
}
def repoSystem = session.container.lookup(RepositorySystem)
def repoSession = session.repositorySession
def repos = project.remoteProjectRepositories
def vcmp = { String x, String y -> new ComparableVersion(x).compareTo(new ComparableVersion(y)) }
def vmax = { String x, String y -> x == null ? y : (y == null ? x : (vcmp(x, y) >= 0 ? x : y)) }
def lines = { s -> (s ?: '').toString().split(/[\s,]+/).findAll { it && !it.startsWith('#') } }

File buildDir = new File(project.build.directory)
File work = new File(buildDir, 'android'); work.mkdirs()
File aarDir = new File(work, 'aars'); aarDir.mkdirs()

def mainRoots = lines(androidDependencies)
def testRoots = lines(androidTestDependencies)
def excludes = lines(binding.hasVariable('androidExcludes') ? androidExcludes : '') as Set
def isExcluded = { String ga, Set extra -> def g = ga.split(':')[0]; ga in excludes || "$g:*".toString() in excludes || ga in extra || "$g:*".toString() in extra }

// ---------- 1. resolve, Gradle style ----------
def descCache = [:]
// no listener: while versions settle, a version no longer wanted may be read whose POM the mirror lacks
// (e.g. androidx.compose.ui:ui:1.10.4); Maven's listener would print "The POM for ... is missing" for it
def quietSession = new org.eclipse.aether.DefaultRepositorySystemSession(repoSession)
quietSession.repositoryListener = null
def descriptor = { String g, String a, String v ->
    def k = "$g:$a:$v"
    if (!descCache.containsKey(k)) {
        descCache[k] = repoSystem.readArtifactDescriptor(quietSession,
            new ArtifactDescriptorRequest(new DefaultArtifact(g, a, 'pom', v), repos, null))
    }
    descCache[k]
}
def plainVersion = { String v -> (v.startsWith('[') || v.startsWith('(')) ? v.replaceAll(/[\[\]\(\)]/, '').split(',').find { it } : v }

Map<String, String> selected = [:]
Map<String, String> scopes = [:]
for (int iter = 0; ; iter++) {
    if (iter > 30) throw new IllegalStateException('android dependency versions did not settle')
    def requested = [:].withDefault { [] as List<String> }
    def constraints = [:].withDefault { [] as List<String> }
    def sc = [:]
    def seen = new HashSet()
    def queue = new ArrayDeque()
    [[mainRoots, 'compile'], [testRoots, 'test']].each { roots, scope ->
        roots.each { spec -> def p = spec.split(':'); requested["${p[0]}:${p[1]}"] << p[2]; queue << [p[0], p[1], scope, [] as Set] }
    }
    while (!queue.isEmpty()) {
        def (g, a, scope, excl) = queue.poll()
        def ga = "$g:$a"
        def v = selected[ga] ?: requested[ga].inject(null) { m, x -> vmax(m, x) }
        if (!seen.add("$ga:$v:$scope")) continue
        sc[ga] = (sc[ga] == 'compile' || scope == 'compile') ? 'compile' : 'test'
        def d = descriptor(g, a, v)
        d.dependencies.each { dep ->
            if (dep.optional || !(dep.scope in ['compile', 'runtime', ''])) return
            def da = dep.artifact
            def dga = "${da.groupId}:${da.artifactId}"
            if (isExcluded(dga, excl)) return
            requested[dga] << plainVersion(da.version)
            queue << [da.groupId, da.artifactId, scope, excl + dep.exclusions.collect { "${it.groupId}:${it.artifactId}".toString() }]
        }
        if (g.startsWith('androidx.')) {
            d.managedDependencies.each { md -> constraints["${md.artifact.groupId}:${md.artifact.artifactId}"] << plainVersion(md.artifact.version) }
        }
    }
    def next = [:]
    requested.each { ga, vs -> next[ga] = (vs + constraints[ga]).inject(null) { m, x -> vmax(m, x) } }
    scopes = sc
    if (next == selected) break
    selected = next
}
selected = selected.findAll { ga, v -> scopes.containsKey(ga) }
long tResolved = System.currentTimeMillis()

// ---------- 2. files: unpack AARs, put jars on the class path ----------
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true; jarHandler.language = 'java'; jarHandler.extension = 'jar'
def resolveFile = { String g, String a, String ext, String v ->
    try {
        repoSystem.resolveArtifact(repoSession, new ArtifactRequest(new DefaultArtifact(g, a, ext, v), repos, null)).artifact.file
    } catch (Exception e) { null }
}
def hasClasses = { File f -> new ZipFile(f).withCloseable { z -> z.entries().any { it.name.endsWith('.class') } } }
// Debian's aapt is aapt 1 (Android 10) and its framework-res.apk is API 29, while the libraries' res/ were
// made by aapt2 against newer platforms. Rewrite, in the unpacked copies, what aapt 1 can't take:
//  - <id name="x"/> (aapt2 only)               -> <item type="id" name="x"/>
//  - <item name="android:X"> in styles, X newer than API 29 (e.g. clipToOutline)  -> dropped
//  - <attr name="android:X"/> in a declare-styleable, X newer than API 29 (core's lStar) -> a local attr
//    "android_X", so R.styleable.<Styleable>_android_X still exists for the library's code (never set)
//  - android:X="..." attributes in XML files, X newer than API 29 -> dropped
SANITIZE_VERSION = 'S5'
def fw = null   // public framework resources of frameworkRes: type -> names
def frameworkPublic = {
    if (fw == null) {
        def p = new ProcessBuilder('aapt', 'dump', 'resources', frameworkRes).redirectErrorStream(true).start()
        def text = p.inputStream.text; p.waitFor()
        fw = [:].withDefault { new HashSet<String>() }
        (text =~ /spec resource 0x01\w+ android:(\w+)\/([\w.]+): flags=0x(\w+)/).each { all, type, name, flags ->
            if ((Long.parseLong(flags, 16) & 0x40000000L) != 0) fw[type] << name
        }
        if (fw['attr'].size() < 1000) throw new IllegalStateException("could not read the resources of $frameworkRes")
    }
    fw
}
// a stand-in for a framework color or dimen that API 29 lacks (Material You's system_* colours: material3 reads
// them through its own values-v31/v34 resources for dynamic*ColorScheme; Glance's widget radius). Colours get the
// Material 3 tone of their role (light/dark), on a fixed blue seed, so that dynamic schemes keep their contrast.
def hsl = { double h, double sat, double l ->
    double c = (1 - Math.abs(2 * l - 1)) * sat, x = c * (1 - Math.abs((h / 60) % 2 - 1)), m = l - c / 2
    double[] rgb = h < 60 ? [c, x, 0] : h < 120 ? [x, c, 0] : h < 180 ? [0, c, x] : h < 240 ? [0, x, c] : h < 300 ? [x, 0, c] : [c, 0, x]
    String.format('#FF%02X%02X%02X', *rgb.collect { (int) Math.round((it + m) * 255) })
}
def palettes = [accent1: [215, 0.65], accent2: [215, 0.18], accent3: [285, 0.35], neutral1: [215, 0.05], neutral2: [215, 0.10], error: [0, 0.70]]
def roles = [   // role: [palette, tone in light, tone in dark]
    'primary': ['accent1', 40, 80], 'on_primary': ['accent1', 100, 20], 'primary_container': ['accent1', 90, 30], 'on_primary_container': ['accent1', 10, 90],
    'secondary': ['accent2', 40, 80], 'on_secondary': ['accent2', 100, 20], 'secondary_container': ['accent2', 90, 30], 'on_secondary_container': ['accent2', 10, 90],
    'tertiary': ['accent3', 40, 80], 'on_tertiary': ['accent3', 100, 20], 'tertiary_container': ['accent3', 90, 30], 'on_tertiary_container': ['accent3', 10, 90],
    'error': ['error', 40, 80], 'on_error': ['error', 100, 20], 'error_container': ['error', 90, 30], 'on_error_container': ['error', 10, 90],
    'background': ['neutral1', 98, 6], 'on_background': ['neutral1', 10, 90], 'surface': ['neutral1', 98, 6], 'on_surface': ['neutral1', 10, 90],
    'surface_variant': ['neutral2', 90, 30], 'on_surface_variant': ['neutral2', 30, 80], 'outline': ['neutral2', 50, 60], 'outline_variant': ['neutral2', 80, 30],
    'surface_bright': ['neutral1', 98, 24], 'surface_dim': ['neutral1', 87, 6], 'surface_container_lowest': ['neutral1', 100, 4],
    'surface_container_low': ['neutral1', 96, 10], 'surface_container': ['neutral1', 94, 12], 'surface_container_high': ['neutral1', 92, 17],
    'surface_container_highest': ['neutral1', 90, 22],
]
['primary': 'accent1', 'secondary': 'accent2', 'tertiary': 'accent3'].each { r, pal ->
    roles["${r}_fixed"] = [pal, 90, 90]; roles["${r}_fixed_dim"] = [pal, 80, 80]
    roles["on_${r}_fixed"] = [pal, 10, 10]; roles["on_${r}_fixed_variant"] = [pal, 30, 30]
}
def standIn = { String type, String name ->
    if (type == 'dimen') return '16dp'
    def m = name =~ /^system_(accent[123]|neutral[12])_(\d+)$/
    if (m.find()) { def p = palettes[m.group(1)]; return hsl(p[0], p[1], (1000 - Integer.parseInt(m.group(2))) / 1000d) }
    m = name =~ /^system_(.+?)(?:_(light|dark))?$/
    if (m.find() && roles[m.group(1)]) {
        def r = roles[m.group(1)]; def p = palettes[r[0]]
        return hsl(p[0], p[1], (m.group(2) == 'dark' ? r[2] : r[1]) / 100d)
    }
    boolean dark = name.contains('dark') ^ name.contains('on_')
    dark ? '#FF303030' : '#FFE6E6E6'
}
def sanitizeRes = { File res ->
    if (!res.isDirectory()) return
    def known = frameworkPublic()
    res.eachDir { d ->
        d.eachFileMatch(~/.*\.xml/) { f ->
            def t = f.getText('UTF-8')
            def t2 = t
            if (d.name.startsWith('values')) {
                t2 = t2.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                t2 = t2.replaceAll(/(?s)<item\s+name="android:(\w+)"[^>]*?(\/>|>.*?<\/item>)/) { all, n, rest -> n in known['attr'] ? all : '' }
                t2 = t2.replaceAll(/<attr\s+name="android:(\w+)"\s*\/>/) { all, n ->
                    n in known['attr'] ? all : "<attr name=\"android_$n\" format=\"reference|string|color|dimension|boolean|integer|float|fraction\"/>" }
            } else {
                t2 = t2.replaceAll(/\sandroid:(\w+)\s*=\s*"[^"]*"/) { all, n -> n in known['attr'] ? all : '' }
            }
            t2 = t2.replaceAll(/@android:(color|dimen)\/(\w+)/) { all, type, n -> n in known[type] ? all : standIn(type, n) }
            if (t2 != t) f.setText(t2, 'UTF-8')
        }
    }
}
def libraries = []   // [ga, dir, package] of AARs, in graph order (for aapt -S order)
def unpackAar = { String g, String a, String v, File aar ->
    File dir = new File(aarDir, "$g-$a-$v")
    File done = new File(dir, '.unpacked')
    if (!done.exists() || done.lastModified() < aar.lastModified() || !done.text.startsWith("$SANITIZE_VERSION ")) {
        dir.deleteDir(); dir.mkdirs()
        new ZipFile(aar).withCloseable { z ->
            z.entries().each { ZipEntry e ->
                if (e.isDirectory()) return
                if (!(e.name == 'classes.jar' || e.name == 'AndroidManifest.xml' || e.name == 'R.txt' ||
                      e.name.startsWith('res/') || e.name.startsWith('assets/') || (e.name.startsWith('libs/') && e.name.endsWith('.jar')))) return
                File out = new File(dir, e.name); out.parentFile.mkdirs()
                z.getInputStream(e).withCloseable { ins -> out.withOutputStream { it << ins } }
            }
        }
        sanitizeRes(new File(dir, 'res'))
        done.text = "$SANITIZE_VERSION ${aar.path}"
    }
    def pkg = null
    File mf = new File(dir, 'AndroidManifest.xml')
    if (mf.exists()) { def m = (mf.text =~ /package\s*=\s*"([^"]+)"/); if (m.find()) pkg = m.group(1) }
    libraries << [ga: "$g:$a", dir: dir, pkg: pkg]
    def jars = []
    if (new File(dir, 'classes.jar').exists()) jars << new File(dir, 'classes.jar')
    if (new File(dir, 'libs').isDirectory()) new File(dir, 'libs').eachFileMatch(~/.*\.jar/) { jars << it }
    jars
}
def newArtifact = { String g, String a, String v, String scope, String classifier, File f ->
    def art = new org.apache.maven.artifact.DefaultArtifact(g, a, v, scope, 'jar', classifier, jarHandler)
    art.file = f; art.resolved = true
    art
}

// Maven rebuilds project.artifacts from its resolved set before every mojo (setArtifactFilter): changes to the
// Artifact objects last, additions must go into the resolved set (setResolvedArtifacts, at the end)
def projectArtifacts = new LinkedHashSet(project.artifacts)
def mavenByGa = projectArtifacts.collectEntries { ["${it.groupId}:${it.artifactId}".toString(), it] }
int added = 0, upgraded = 0
// AARs that Maven itself resolved (e.g. androidx.test:monitor, named with type aar by Robolectric's POM)
new ArrayList(projectArtifacts).each { art ->
    if (art.type == 'aar' && art.file?.name?.endsWith('.aar')) {
        def ga = "${art.groupId}:${art.artifactId}".toString()
        if (selected[ga] && vcmp(selected[ga], art.version) > 0) return   // handled below (upgrade)
        def jars = unpackAar(art.groupId, art.artifactId, art.version, art.file)
        if (jars) { art.file = jars[0]; art.artifactHandler = jarHandler }
        jars.drop(1).eachWithIndex { j, i -> projectArtifacts << newArtifact(art.groupId, art.artifactId, art.version, art.scope, "lib$i", j) }
    }
}
def report = new StringBuilder()
selected.sort().each { ga, v ->
    def (g, a) = ga.split(':')
    def scope = scopes[ga]
    def mav = mavenByGa[ga]
    boolean mavenOnTestOnly = mav != null && mav.scope in ['test', 'provided'] && scope == 'compile'
    if (mav != null && vcmp(v, mav.version) <= 0 && !mavenOnTestOnly) { report << "$ga:$v (maven has ${mav.version})\n"; return }
    if (mavenOnTestOnly && vcmp(v, mav.version) <= 0 && !mav.version.contains('-empty-')) {
        mav.scope = 'compile'   // the main code needs it too: Maven's (newer) version, now at scope compile
        report << "$ga:$v (maven has ${mav.version}, now at scope compile)\n"; return
    }
    // e.g. com.google.guava:listenablefuture: Maven has 9999.0-empty (Guava's stand-in) for the tests only, through
    // Robolectric, while WorkManager's API needs the real 1.0 on the compile class path: take the Android graph's
    // version at scope compile (the tests keep Guava itself, which has the same classes)
    File pom = resolveFile(g, a, 'pom', v)
    def packaging = pom == null ? 'jar' : ((pom.text =~ /<packaging>([^<]+)<\/packaging>/).with { it.find() ? it.group(1) : 'jar' })
    List<File> jars = []
    File aar = packaging == 'aar' ? resolveFile(g, a, 'aar', v) : null
    if (aar != null) jars = unpackAar(g, a, v, aar)
    else if (packaging != 'pom') {
        File jar = resolveFile(g, a, 'jar', v)
        if (jar == null) throw new IllegalStateException("no jar or aar for $ga:$v")
        if (hasClasses(jar)) jars = [jar]
    }
    if (mav != null) {   // the Android graph needs a newer version of an artifact Maven resolved: take it
        log.info("android: $ga ${mav.version} (${mav.scope}) -> $v ($scope), as the Android libraries ask")
        if (jars) { mav.version = v; mav.file = jars[0]; mav.artifactHandler = jarHandler; if (scope == 'compile') mav.scope = 'compile' }
        upgraded++
    } else {
        jars.eachWithIndex { j, i -> projectArtifacts << newArtifact(g, a, v, scope, i == 0 ? null : "lib$i", j); added++ }
    }
    report << "$ga:$v $scope ${packaging}${jars ? '' : ' (no classes)'}\n"
}
new File(work, 'android-dependencies.txt').text = report.toString()
log.info("android: ${selected.size()} modules in the Android graph, $added jars added to the class paths, $upgraded upgraded; list in ${work}/android-dependencies.txt")

long tUnpacked = System.currentTimeMillis()
// ---------- 3. resources: aapt -> merged resource table (.ap_) + R.txt; R classes for app + libraries ----------
File genDir = new File(work, 'r-src'); genDir.deleteDir(); genDir.mkdirs()
File aaptJava = new File(work, 'aapt-java'); aaptJava.deleteDir(); aaptJava.mkdirs()
File apk = new File(work, 'resources.ap_')
def resLibs = libraries.findAll { new File(it.dir, 'res').isDirectory() && new File(it.dir, 'res').list().length > 0 }
def rLibs = libraries.findAll { it.pkg && new File(it.dir, 'R.txt').length() > 0 && it.pkg != androidPackage }
// experiment switches (both default on): -Dandroid.libraryRes=false / -Dandroid.libraryR=false
if (System.getProperty('android.libraryRes', 'true') == 'false') { resLibs = []; rLibs = [] }
if (System.getProperty('android.libraryR', 'true') == 'false') { rLibs = [] }
// app res/ first: aapt 1 takes the first -S that has a resource, later ones are overlays (--auto-add-overlay)
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', new File(androidManifest).path, '-I', frameworkRes,
           '-J', aaptJava.path, '-F', apk.path, '--output-text-symbols', work.path]
if (new File(androidAssetsDir).isDirectory()) cmd += ['-A', androidAssetsDir]
cmd += ['-S', androidResDir]
resLibs.each { cmd += ['-S', new File(it.dir, 'res').path] }
new File(work, 'aapt-command.txt').text = cmd.join(' \\\n  ') + '\n'
def proc = new ProcessBuilder(cmd).redirectErrorStream(true).start()
def out = proc.inputStream.text
int rc = proc.waitFor()
if (rc != 0) { log.error(out); throw new IllegalStateException("aapt failed ($rc); command in ${work}/aapt-command.txt") }
if (out.trim()) log.debug(out)
long tAapt = System.currentTimeMillis()

// R classes, as the Android Gradle plugin makes them: the app's R has every symbol of the merged table, each
// library's R the symbols of its own R.txt, all with the final ids of the merged table (target/android/R.txt)
def parseRtxt = { File f ->
    def m = new LinkedHashMap<String, List<String>>()
    f.eachLine('UTF-8') { line -> def p = line.split(' ', 4); if (p.length == 4) m[p[1] + ' ' + p[2]] = [p[0], p[3]] }
    m
}
def finalSymbols = parseRtxt(new File(work, 'R.txt'))
def writeR = { String pkg, Collection<String> keys ->
    def byType = new TreeMap<String, List<String>>()
    keys.each { k ->
        def v = finalSymbols[k]
        if (v == null) return   // a symbol the sanitizing removed
        def (type, name) = k.split(' ')
        byType.computeIfAbsent(type) { [] } << "    public static final ${v[0]} ${name} = ${v[1]};"
    }
    File f = new File(genDir, pkg.replace('.', '/') + '/R.java'); f.parentFile.mkdirs()
    f.setText("package ${pkg};\n\npublic final class R {\n" +
        byType.collect { t, fields -> "  public static final class ${t} {\n" + fields.join('\n') + '\n  }\n' }.join('') + '}\n', 'UTF-8')
}
writeR(androidPackage, finalSymbols.keySet())
rLibs.groupBy { it.pkg }.each { pkg, libs -> writeR(pkg, libs.collectMany { parseRtxt(new File(it.dir, 'R.txt')).keySet() as List }.unique()) }
def rPackages = rLibs*.pkg.unique()

// compile the R classes into r.jar and put it on the class path
File rClasses = new File(work, 'r-classes'); rClasses.deleteDir(); rClasses.mkdirs()
def rSources = []; genDir.eachFileRecurse { if (it.name.endsWith('.java')) rSources << it.path }
def javac = javax.tools.ToolProvider.systemJavaCompiler
int jrc = javac.run(null, null, null, (['-nowarn', '-encoding', 'UTF-8', '--release', '17', '-d', rClasses.path] + rSources) as String[])
if (jrc != 0) throw new IllegalStateException('javac of R.java failed')
File rJar = new File(work, 'r.jar')
new ZipOutputStream(new FileOutputStream(rJar)).withCloseable { zos ->
    rClasses.eachFileRecurse { f ->
        if (f.isFile()) { zos.putNextEntry(new ZipEntry(rClasses.toPath().relativize(f.toPath()).toString().replace('\\', '/'))); f.withInputStream { zos << it }; zos.closeEntry() }
    }
}
projectArtifacts << newArtifact(project.groupId, project.artifactId + '-R', project.version, 'compile', null, rJar)

// Robolectric's config: com/android/tools/test_config.properties on the test class path
File trDir = new File(work, 'test-config'); File tc = new File(trDir, 'com/android/tools/test_config.properties'); tc.parentFile.mkdirs()
tc.text = """android_merged_manifest=${new File(androidManifest).absolutePath}
android_resource_apk=${apk.absolutePath}
android_merged_assets=${new File(androidAssetsDir).absolutePath}
android_custom_package=${androidPackage}
"""
project.addTestResource(new Resource(directory: trDir.path))
project.setResolvedArtifacts(projectArtifacts)
long tEnd = System.currentTimeMillis()
log.info("android: aapt made R for ${1 + rPackages.size()} packages from ${1 + resLibs.size()} res dirs; " +
    "${tEnd - t0} ms (graph ${tResolved - t0}, unpack ${tUnpacked - tResolved}, aapt ${tAapt - tUnpacked}, R classes ${tEnd - tAapt})")
