// The host example start: does the issue tracker's part for the plug-in, as a plain stand-in. It
// starts the AI-service stand-in, loads the host's data file, creates the Spring context, runs the
// start-up duties and serves the plug-in's resources and the host's routes under /api.
package example

import com.fasterxml.jackson.databind.JsonNode
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.Hashtable
import java.util.concurrent.Executors
import javax.management.ObjectName
import javax.ws.rs.ForbiddenException
import javax.ws.rs.NotFoundException
import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import javax.ws.rs.Produces
import javax.ws.rs.container.ContainerResponseFilter
import javax.ws.rs.core.MediaType
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistence.user.profile.UserProfilePlugin
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.IssuePluginExtension
import jetbrains.charisma.persistent.Project
import jetbrains.charisma.persistent.ProjectPluginExtension
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.charisma.service.userService
import jetbrains.exodus.entitystore.EntityStore
import jetbrains.exodus.entitystore.UnitOfWork
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.EntityJsonProvider
import jetbrains.gap.resource.components.impl.delegate.SingleValueWithSubResources
import jetbrains.youtrack.api.misc.HostedGrazieCredentialsProvider
import jetbrains.youtrack.article.persistent.XdBaseArticleComment
import jetbrains.youtrack.core.jmx.ManagedResourceName
import jetbrains.youtrack.core.jmx.ManagedResourceType
import jetbrains.youtrack.core.persistent.article.XdBaseArticle
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.principalManager
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.core.notifyListeners
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.util.findSecured
import jetbrains.youtrack.grazie.client.AiConfigLoader
import jetbrains.youtrack.grazie.rest.GrammarCheckResource
import jetbrains.youtrack.grazie.rest.GrazieResource
import jetbrains.youtrack.license.CharismaLicenseChecker
import jetbrains.youtrack.license.CharismaLicenseCheckerContainer.LicenseParamsShort
import jetbrains.youtrack.license.LicenseParamsChangeListener
import jetbrains.youtrack.misc.integration.objectMapper
import jetbrains.youtrack.persistent.XdBaseIssueComment
import jetbrains.youtrack.refactoring.RefactoringList
import jetbrains.youtrack.scheduling.LocalCronScheduling
import jetbrains.youtrack.spring.controller.BaseApplication
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdModel
import kotlinx.dnq.XdModelPlugin
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import org.glassfish.jersey.CommonProperties
import org.glassfish.jersey.jdkhttp.JdkHttpHandlerContainer
import org.glassfish.jersey.server.ContainerFactory
import org.glassfish.jersey.server.ResourceConfig
import org.springframework.context.ApplicationContext
import org.springframework.context.annotation.AnnotationConfigApplicationContext
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.core.annotation.AnnotationUtils.findAnnotation
import org.springframework.jmx.export.annotation.AnnotationMBeanExporter
import org.springframework.jmx.support.RegistrationPolicy
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler
import org.springframework.scheduling.support.CronTrigger

fun main(args: Array<String>) {
    val host = Host(args.firstOrNull() ?: "stubs/host-data.json", System.getProperty("host.port", "8080").toInt())
    println("Serving the plug-in at ${host.url}; AI service stand-in at ${host.ai.url}")
}

class Host(dataFile: String, port: Int = 0) : AutoCloseable {
    val ai = AiServiceStandIn()
    val context = AnnotationConfigApplicationContext()
    private val scheduler = ThreadPoolTaskScheduler()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val url get() = "http://127.0.0.1:${server.address.port}/api"

    init {
        System.setProperty(AiConfigLoader.CONFIG_URL_PARAMETER, "${ai.url}/urls")
        System.setProperty("jetbrains.youtrack.grazie.host", ai.url)
        val data = objectMapper.readTree(File(dataFile))
        System.setProperty("host.hosted", data["hosted"].asBoolean().toString())
        EntityStore.clear()
        load(data)
        context.register(HostBeans::class.java)
        context.scan("jetbrains.youtrack.grazie")
        context.refresh()
        ServiceLocator.context = context
        XdModel.typeExtensions += context.getBeansOfType(XdModelPlugin::class.java).values.flatMap { it.typeExtensions }
        context.getBeansOfType(RefactoringList::class.java).values.flatMap { it.refactorings }.filter { !it.isApplied }
            .forEach { transactional { it.apply() } }
        scheduler.initialize()
        context.getBeansOfType(LocalCronScheduling::class.java).values.forEach { job -> scheduler.schedule({ runCron(job) }, CronTrigger(job.cron)) }
        val jersey = ContainerFactory.createContainer(JdkHttpHandlerContainer::class.java, ResourceConfig()
            .property(CommonProperties.FEATURE_AUTO_DISCOVERY_DISABLE, true)
            .register(EntityJsonProvider::class.java)
            .register(ContainerResponseFilter { _, _ -> UnitOfWork.current?.notifyListeners() })
            .registerInstances(context.getBean(GrazieResource::class.java), context.getBean(GrammarCheckResource::class.java), HostRoutes(context)))
        server.createContext("/api") { exchange -> serve(exchange, jersey) }
        server.executor = Executors.newCachedThreadPool()
        server.start()
    }

    /**
     * Each request is signed in by its bearer login, or as the guest, and runs in one unit of work,
     * whose listeners have run before the response is written.
     */
    private fun serve(exchange: HttpExchange, jersey: HttpHandler) {
        // The bearer value is used as the login itself and no token is checked, unlike the issue
        // tracker, whose bearer values are access tokens rather than logins.
        val login = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        BaseApplication.current.set(BaseApplication.Request(exchange.remoteAddress.address.hostAddress))
        try {
            transactional {
                principalManager.setTemporaryServerPrincipal(XdUser.filter { it.login eq login }.firstOrNull())
                jersey.handle(exchange)
            }
        } finally {
            principalManager.unsetTemporaryServerPrincipal()
            BaseApplication.current.remove()
        }
    }

    fun runCron(job: LocalCronScheduling) = transactional { if (job.shouldExecute()) job.execute() }

    private fun load(data: JsonNode) {
        applyLicense(data["license"])
        data["groups"].forEach { group -> XdUserGroup.new(group["name"].asText()) { name = group["name"].asText(); allUsersGroup = group["allUsersGroup"]?.asBoolean() == true } }
        data["users"].forEach { user ->
            XdUser.new(user["login"].asText()) {
                login = user["login"].asText()
                admin = user["admin"]?.asBoolean() == true
                timeZone = user["timeZone"]?.asText()
                link(this, "groups", user["groups"])
            }
        }
        userService.getGuest()
        data["projects"].forEach { project -> XdProject.new(project["id"].asText()) { name = project["name"].asText(); link(this, "team", project["team"]) } }
        data["issues"].forEach { issue ->
            val xdIssue = XdIssue.new(issue["id"].asText()) {
                summary = issue["summary"].asText()
                description = issue["description"]?.asText()
                entity.setProperty("type", issue["type"]?.asText())
                link(this, "project", issue["project"])
            }
            issue["comments"]?.forEach { comment ->
                XdBaseIssueComment.new(comment["id"].asText()) { text = comment["text"].asText(); entity.setLinks("issue", listOf(xdIssue.entity)); link(this, "visibleTo", comment["visibleTo"]) }
            }
        }
        data["articles"].forEach { article ->
            val xdArticle = XdBaseArticle.new(article["id"].asText()) {
                summary = article["summary"].asText()
                description = article["description"]?.asText()
                link(this, "project", article["project"])
            }
            article["comments"]?.forEach { comment ->
                XdBaseArticleComment.new(comment["id"].asText()) { text = comment["text"].asText(); entity.setLinks("article", listOf(xdArticle.entity)) }
            }
        }
    }

    /** Links to the entities that ids names: one id, a list of them, or none. */
    private fun link(entity: XdEntity, name: String, ids: JsonNode?) {
        val targets = ids?.map { it.asText() }?.ifEmpty { listOfNotNull(ids.textValue()) } ?: emptyList()
        entity.entity.setLinks(name, targets.map { EntityStore.byId(it) ?: error("Unknown id $it") })
    }

    override fun close() {
        server.stop(0)
        scheduler.shutdown()
        context.close()
        ai.close()
    }
}

/** Licence fields that the given data holds replace the current ones. */
fun applyLicense(license: JsonNode) {
    license["uuid"]?.let { xdApplicationMetaData.uuid = it.asText() }
    license["username"]?.let { xdApplicationMetaData.username = it.textValue() }
    license["license"]?.let { xdApplicationMetaData.license = it.textValue() }
    license["domain"]?.let { xdApplicationMetaData.domain = it.textValue() }
    license["error"]?.let { xdApplicationMetaData.licenseError = it.textValue() }
    license["free"]?.let { CharismaLicenseChecker.freeLicense = it.asBoolean() }
    val params = CharismaLicenseChecker.params
    CharismaLicenseChecker.params = LicenseParamsShort(
        license["userCount"]?.asInt() ?: params.userCount,
        license["agentCount"]?.asInt() ?: params.agentCount,
        license["expirationTime"]?.asLong() ?: params.expirationTime)
}

@Configuration
class HostBeans {
    @Bean
    fun hostedGrazieCredentialsProvider() = HostedGrazieCredentialsProvider()

    /** Exports @ManagedResource beans by their ManagedResourceType and ManagedResourceName. */
    @Bean
    fun mbeanExporter() = AnnotationMBeanExporter().apply {
        setRegistrationPolicy(RegistrationPolicy.REPLACE_EXISTING)
        setNamingStrategy { bean, _ ->
            ObjectName("host", Hashtable(mapOf(
                "type" to findAnnotation(bean.javaClass, ManagedResourceType::class.java)!!.value,
                "name" to findAnnotation(bean.javaClass, ManagedResourceName::class.java)!!.value)))
        }
    }
}

/** The host's routes for the plug-in's extension points and for a licence change. */
@Path("/")
@Produces(MediaType.APPLICATION_JSON)
class HostRoutes(private val context: ApplicationContext) {
    @Path("users/{login}/profiles/{name}")
    fun userProfile(@PathParam("login") login: String, @PathParam("name") name: String): Any {
        val user = if (login == "me") loggedInUser else XdUser.filter { it.login eq login }.firstOrNull() ?: throw NotFoundException()
        if (user != loggedInUser && !security.hasPermission(loggedInUser, Permission.ADMIN_READ_APP)) throw ForbiddenException()
        val plugin = context.getBeansOfType(UserProfilePlugin::class.java).values.firstOrNull { it.name == name } ?: throw NotFoundException()
        return SingleValueWithSubResources(plugin.get(XodusDatabase.wrap(User::class.java, user.entity)) as Entity)
    }

    @Path("admin/projects/{id}/plugins/{name}")
    fun projectPlugin(@PathParam("id") id: String, @PathParam("name") name: String): Any {
        val plugin = context.getBeansOfType(ProjectPluginExtension::class.java).values.firstOrNull { it.name == name } ?: throw NotFoundException()
        return SingleValueWithSubResources(plugin.get(Project().apply { map["id"] = id }.findSecured()) as Entity)
    }

    @Path("issues/{id}/plugins/{name}")
    fun issuePlugin(@PathParam("id") id: String, @PathParam("name") name: String): Any {
        val plugin = context.getBeansOfType(IssuePluginExtension::class.java).values.firstOrNull { it.name == name } ?: throw NotFoundException()
        return SingleValueWithSubResources(plugin.get(Issue().apply { map["id"] = id }.findSecured()) as Entity)
    }

    @POST
    @Path("admin/license")
    fun changeLicense(body: String): Any {
        if (!security.hasPermission(loggedInUser, Permission.ADMIN_UPDATE_APP)) throw ForbiddenException()
        val old = CharismaLicenseChecker.params
        applyLicense(objectMapper.readTree(body))
        context.getBeansOfType(LicenseParamsChangeListener::class.java).values.filter { it.isActive() }
            .forEach { it.handle(old, CharismaLicenseChecker.params) }
        return CharismaLicenseChecker.params
    }
}
