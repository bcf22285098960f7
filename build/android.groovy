// Runs in Maven's initialize phase (gmavenplus). Plain Maven puts no AAR on a class path, and no
// Android Gradle plugin runs here, so this script does their part:
//  1. unpacks each AAR that maven-dependency-plugin copied to target/aars/{main,all} and expands its
//     classes.jar and libs/*.jar into target/classes (main) or target/test-classes (tests only);
//  2. links src/main/res with the AARs' resources through Debian's aapt into target/pos.apk, the
//     binary resources Robolectric loads, and writes the AARs' R classes to
//     target/generated-sources/aapt (the app's own R.java is committed under src/main/java);
//  3. writes com/android/tools/test_config.properties for Robolectric;
//  4. hands the Kotlin and Java compilers their source roots, leaving out pos.excluded.sources.
import java.nio.file.*
import java.util.zip.ZipFile

def base = project.basedir.toPath()
def target = Paths.get(project.build.directory)
def classes = Paths.get(project.build.outputDirectory)
def testClasses = Paths.get(project.build.testOutputDirectory)
def unpacked = target.resolve('aar')
def gen = target.resolve('generated-sources/aapt')

def unzip = { Path zip, Path dest, Closure<Boolean> accept ->
    new ZipFile(zip.toFile()).withCloseable { zf ->
        zf.entries().each { e ->
            if (e.isDirectory() || !accept(e.name)) return
            def out = dest.resolve(e.name).normalize()
            if (!out.startsWith(dest)) return
            Files.createDirectories(out.parent)
            zf.getInputStream(e).withCloseable { Files.copy(it, out, StandardCopyOption.REPLACE_EXISTING) }
        }
    }
}

// Only the AARs the pom names now (an earlier version copied before may still lie there).
def wanted = project.artifacts.findAll { it.type == 'aar' }.collect { "${it.artifactId}-${it.version}.aar".toString() } as Set
def aarsIn = { String dir ->
    def d = target.resolve('aars').resolve(dir)
    Files.isDirectory(d) ? Files.list(d).withCloseable { it.filter { it.fileName.toString() in wanted }.sorted().toList() } : []
}
def mainAars = aarsIn('main')
def mainNames = mainAars.collect { it.fileName.toString() } as Set
def testAars = aarsIn('all').findAll { !(it.fileName.toString() in mainNames) }

// Expanded classes of a replaced AAR would linger: when the set of AARs changes, start afresh.
def aarSet = target.resolve('aar-set.txt')
def currentSet = (mainAars.collect { "main ${it.fileName}" } + testAars.collect { "test ${it.fileName}" }).join('\n')
if (!Files.exists(aarSet) || Files.readString(aarSet) != currentSet) {
    [unpacked, classes, testClasses].each { it.toFile().deleteDir() }
    Files.writeString(aarSet, currentSet)
}

def expand = { Path aar, Path into ->
    def name = aar.fileName.toString().replaceAll(/\.aar$/, '')
    def dir = unpacked.resolve(name)
    def marker = dir.resolve('.expanded')
    if (!Files.exists(marker)) {
        unzip(aar, dir) { true }
        def jars = [dir.resolve('classes.jar')]
        def libs = dir.resolve('libs')
        if (Files.isDirectory(libs)) Files.list(libs).withCloseable { s -> s.filter { it.toString().endsWith('.jar') }.each { jars << it } }
        jars.findAll { Files.exists(it) }.each { jar -> unzip(jar, into) { n -> n != 'META-INF/MANIFEST.MF' } }
        Files.writeString(marker, into.toString())
    }
    dir
}
Files.createDirectories(classes)
Files.createDirectories(testClasses)
def mainDirs = mainAars.collect { expand(it, classes) }
testAars.each { expand(it, testClasses) }

// aapt v1 reads API 29's framework-res: patch what it cannot parse in the AARs' values.
def patchedRes = { Path dir ->
    def res = dir.resolve('res')
    if (!Files.isDirectory(res)) return null
    def hasFiles = Files.walk(res).withCloseable { s -> s.anyMatch { Files.isRegularFile(it) } }
    if (!hasFiles) return null
    def out = dir.resolve('res-aapt1')
    if (!Files.exists(out)) {
        Files.walk(res).withCloseable { s ->
            s.filter { Files.isRegularFile(it) }.each { f ->
                def rel = res.relativize(f)
                def dest = out.resolve(rel)
                Files.createDirectories(dest.parent)
                if (rel.toString().startsWith('values') && f.toString().endsWith('.xml')) {
                    def text = Files.readString(f)
                    text = text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                    text = text.replaceAll(/<attr name="android:lStar"\s*\/>/, '')
                    text = text.replaceAll(/(?s)<item name="android:lStar">[^<]*<\/item>/, '')
                    text = text.replaceAll(/\s*android:lStar="[^"]*"/, '')
                    Files.writeString(dest, text)
                } else {
                    Files.copy(f, dest, StandardCopyOption.REPLACE_EXISTING)
                }
            }
        }
    }
    out
}
def packageOf = { Path dir ->
    def m = Files.readString(dir.resolve('AndroidManifest.xml')) =~ /package="([^"]+)"/
    m.find() ? m.group(1) : null
}
def libraries = mainDirs.collect { [res: patchedRes(it), pkg: packageOf(it)] }.findAll { it.res != null && it.pkg != null }

def manifest = base.resolve('src/main/AndroidManifest.xml')
def apk = target.resolve('pos.apk')
if (Files.exists(manifest)) {
    def frameworkRes = project.properties['android.framework.res']
    if (!Files.exists(Paths.get(frameworkRes))) throw new IllegalStateException("Missing ${frameworkRes}: apt-get install aapt android-framework-res")
    if (gen.toFile().exists()) gen.toFile().deleteDir()
    Files.createDirectories(gen)
    def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
               '-M', manifest.toString(), '-I', frameworkRes, '-S', base.resolve('src/main/res').toString()]
    libraries.each { cmd += ['-S', it.res.toString()] }
    def extra = libraries.collect { it.pkg }.unique().join(':')
    if (extra) cmd += ['--extra-packages', extra]
    cmd += ['-J', gen.toString(), '-F', apk.toString()]
    def proc = new ProcessBuilder(cmd).redirectErrorStream(true).start()
    def output = proc.inputStream.text
    if (proc.waitFor() != 0) {
        log.error(output)
        throw new IllegalStateException('aapt failed')
    }
    // The app's own R is committed (src/main/java/com/garleza/pos/R.java) with the same ids.
    Files.deleteIfExists(gen.resolve('com/garleza/pos/R.java'))
    def config = testClasses.resolve('com/android/tools/test_config.properties')
    Files.createDirectories(config.parent)
    Files.writeString(config, [
            "android_merged_manifest=${manifest}",
            "android_resource_apk=${apk}",
            "android_custom_package=com.garleza.pos",
    ].join('\n') + '\n')
}

// Source roots: src/main/java, less the excluded globs (staged as a copy when any are set).
def javaRoot = base.resolve('src/main/java')
def excluded = (project.properties['pos.excluded.sources'] ?: '').split(/[,\s]+/).findAll { it }
def root = javaRoot
if (excluded) {
    def matchers = excluded.collect { FileSystems.default.getPathMatcher("glob:${it}") }
    root = target.resolve('kotlin-src')
    if (root.toFile().exists()) root.toFile().deleteDir()
    Files.walk(javaRoot).withCloseable { s ->
        s.filter { Files.isRegularFile(it) }.each { f ->
            def rel = javaRoot.relativize(f)
            if (matchers.any { it.matches(rel) }) return
            def dest = root.resolve(rel)
            Files.createDirectories(dest.parent)
            Files.copy(f, dest)
        }
    }
}
project.compileSourceRoots.clear()
project.addCompileSourceRoot(root.toString())
if (Files.isDirectory(gen)) project.addCompileSourceRoot(gen.toString())
