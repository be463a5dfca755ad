/*
 * Builds a fixed set of sample startup pitch decks for an event from a table of concept records,
 * plus a lookup of stage, region and tag lists keyed by deck id. toDeck turns each record into a
 * deck. It takes the deck id from the record's position in the table and computes every figure
 * from that position and the record's stage: supporters, backing, prospects, price, revenue, raise
 * and pilot size. The generated decks are appended after demoPitchDecks, and the profile map adds
 * three fixed entries before the generated ones. Both lists walk eventConcepts in the same order,
 * so each generated deck's id is also its profile key.
 */
package com.zennorex.home_ui.pitch

/**
 * Twenty-one records, indexed 0 to 20 in this order. The count must stay equal to the length of
 * the supporters list in toDeck, or the extra entries fail with an index out of bounds while this
 * file's properties initialize. Top-level properties here initialize in declaration order, so this
 * list has to stay above the properties that read it. Inserting or reordering entries renumbers
 * every later id and shifts all of their index-derived figures. tags is one comma-separated string
 * with no spaces, and stage is either Seed or Pre-seed.
 */
private val eventConcepts = listOf(
    EventConcept(
        name = "GRID GARDEN",
        category = "CLIMATE",
        founder = "Maya Chen",
        stage = "Seed",
        region = "Southeast Asia",
        tags = "energy,buildings,b2b",
        customer = "independent grocery store owners",
        problem = "Refrigeration and air conditioning run together during expensive peak hours, while managers cannot identify which equipment caused a sudden bill increase.",
        solution = "Coordinate flexible equipment schedules using meter readings, temperature limits, and the store's opening hours.",
        workflow = "A manager connects a meter, sets food safety limits, reviews a proposed schedule, and compares the next bill.",
        channel = "Regional refrigeration installers introduce the product during scheduled maintenance visits.",
        risk = "Savings depend on the local tariff and equipment condition; a schedule must never compromise food storage temperatures.",
        milestone = "Complete a summer pilot in twelve stores and compare savings against a weather-adjusted baseline.",
        experience = "Maya previously managed building controls deployments and works with a refrigeration technician."
    ),
    EventConcept(
        name = "WATERLINE",
        category = "CLIMATE",
        founder = "Jonas Reed",
        stage = "Pre-seed",
        region = "Europe",
        tags = "water,infrastructure,sensors",
        customer = "small municipal water utilities",
        problem = "Underground leaks can persist between manual inspections, and utilities with limited crews struggle to decide where to investigate first.",
        solution = "Rank suspected leaks using inexpensive acoustic sensors and maintenance records rather than replacing the entire metering network.",
        workflow = "An operator reviews a street map, listens to a flagged recording, assigns a crew, and records the repair outcome.",
        channel = "Utility maintenance associations provide introductions to public works teams seeking a limited district trial.",
        risk = "Road traffic can resemble a leak signal, so field confirmation is necessary before excavating a street.",
        milestone = "Demonstrate fewer false dispatches across two districts before adding another municipality.",
        experience = "Jonas is a fictional civil engineer partnered with an acoustic signal specialist."
    ),
    EventConcept(
        name = "CIRCULAR CRATE",
        category = "CLIMATE",
        founder = "Amara Okeke",
        stage = "Seed",
        region = "Africa",
        tags = "logistics,reuse,food",
        customer = "regional produce wholesalers",
        problem = "Single-use packaging raises delivery costs while damaged boxes increase bruising and make returns difficult to coordinate across many small growers.",
        solution = "Operate a pooled reusable crate service with collection schedules and simple tracking at each handover.",
        workflow = "A dispatcher reserves crates, a grower scans the delivery, and a driver collects empty units on the return route.",
        channel = "A wholesale market association coordinates the first shared collection point and introduces participating growers.",
        risk = "Lost crates and washing costs could erase the savings; deposits and verified cleaning capacity must be tested.",
        milestone = "Achieve three complete reuse cycles with twenty growers while tracking losses and damage.",
        experience = "Amara has a fictional background in food distribution and her cofounder runs warehouse operations."
    ),
    EventConcept(
        name = "CARE BRIDGE",
        category = "HEALTH",
        founder = "Lina Torres",
        stage = "Seed",
        region = "North America",
        tags = "caregiving,coordination,accessibility",
        customer = "families coordinating care for older relatives",
        problem = "Appointments, transport plans, and care instructions are scattered across chat threads, leaving relatives unsure whether an essential task was completed.",
        solution = "Provide a shared care calendar with named task owners and clear acknowledgements that relatives can use without clinical training.",
        workflow = "A caregiver creates a task, assigns a relative, attaches practical instructions, and sees confirmation after completion.",
        channel = "Community caregiver groups recruit families for a moderated onboarding session and a four-week trial.",
        risk = "Sensitive household details require careful permissions, and the product must avoid presenting reminders as medical advice.",
        milestone = "Validate task completion and invitation usability with thirty multigenerational households.",
        experience = "Lina is a fictional service designer working with a former home care coordinator."
    ),
    EventConcept(
        name = "CLINIC QUEUE",
        category = "HEALTH",
        founder = "Omar Haddad",
        stage = "Pre-seed",
        region = "Middle East",
        tags = "clinics,scheduling,b2b",
        customer = "independent outpatient clinic reception teams",
        problem = "Late arrivals and unexpected appointment lengths create waiting-room congestion, while reception staff repeatedly answer calls about delays.",
        solution = "Offer a live appointment queue that updates arrival guidance and alerts staff when a session falls behind.",
        workflow = "Reception marks a visit as started, the system recalculates the queue, and patients receive an updated arrival window.",
        channel = "Clinic management consultants introduce the service to practices already replacing paper appointment books.",
        risk = "Patients without reliable messaging access still need a phone or printed alternative; queue estimates cannot guarantee an exact consultation time.",
        milestone = "Reduce delay-related calls in five clinics without increasing missed appointments.",
        experience = "Omar is a fictional operations analyst partnered with a clinic administration specialist."
    ),
    EventConcept(
        name = "REHAB RHYTHM",
        category = "HEALTH",
        founder = "Priya Raman",
        stage = "Pre-seed",
        region = "South Asia",
        tags = "rehabilitation,adherence,clinicians",
        customer = "small physiotherapy practices",
        problem = "Patients forget the order and frequency of prescribed home exercises, and therapists often learn about missed sessions only at the next visit.",
        solution = "Deliver therapist-authored exercise checklists with accessible reminders and a patient-reported completion history.",
        workflow = "A therapist selects approved instructions, a patient checks off sessions, and the next visit begins with an adherence review.",
        channel = "Local physiotherapy training workshops recruit practices willing to assess the workflow with existing patients.",
        risk = "Self-reported completion does not prove correct technique; clinical judgment and individual treatment decisions remain with the therapist.",
        milestone = "Test reminder usefulness and accessibility with forty patients under their existing therapists.",
        experience = "Priya is a fictional accessibility engineer and her cofounder is a physiotherapy practice manager."
    ),
    EventConcept(
        name = "INVOICE HARBOR",
        category = "FINTECH",
        founder = "Sofia Mendes",
        stage = "Seed",
        region = "Latin America",
        tags = "invoicing,cashflow,small-business",
        customer = "small creative agencies",
        problem = "Projects are delivered before invoices are approved, and agency owners discover cash shortfalls when several clients delay payment at once.",
        solution = "Bring invoice status, expected payment dates, and agreed follow-up actions into a single cash planning view.",
        workflow = "An owner imports invoices, confirms client terms, reviews a weekly forecast, and schedules a polite payment reminder.",
        channel = "Bookkeeping firms introduce the tool during monthly agency finance reviews.",
        risk = "Forecasts depend on client behavior and complete data; the service must show uncertainty rather than promise a payment date.",
        milestone = "Demonstrate fewer forgotten follow-ups across fifteen agencies over two billing cycles.",
        experience = "Sofia is a fictional finance operations lead working with an invoicing software engineer."
    ),
    EventConcept(
        name = "BORDER BOOKS",
        category = "FINTECH",
        founder = "Ethan Park",
        stage = "Seed",
        region = "East Asia",
        tags = "cross-border,accounting,commerce",
        customer = "small online sellers shipping internationally",
        problem = "Marketplace payouts, refund adjustments, and currency conversions arrive in separate files that take hours to reconcile against individual orders.",
        solution = "Create an order-level reconciliation workspace that explains payout differences and exports an accountant-ready transaction report.",
        workflow = "A seller imports marketplace statements, matches exceptions to orders, approves adjustments, and exports the reconciled period.",
        channel = "Cross-border merchant communities provide sample statement formats and referrals to their accounting partners.",
        risk = "Marketplace formats change frequently, and currency calculations need transparent rates and reproducible rounding.",
        milestone = "Reconcile three supported marketplaces with accountants before adding more export destinations.",
        experience = "Ethan is a fictional payments integration engineer partnered with an ecommerce bookkeeper."
    ),
    EventConcept(
        name = "COOP LEDGER",
        category = "FINTECH",
        founder = "Nia Mensah",
        stage = "Pre-seed",
        region = "Africa",
        tags = "cooperatives,records,offline",
        customer = "member-owned agricultural savings cooperatives",
        problem = "Paper contribution books become difficult to reconcile when members pay at different collection points and connectivity is unreliable.",
        solution = "Maintain an offline-capable contribution register with member receipts and a visible reconciliation trail for cooperative officers.",
        workflow = "A collector records a contribution, issues a receipt, syncs later, and an officer resolves conflicting entries.",
        channel = "Cooperative training organizations introduce the register during existing officer education sessions.",
        risk = "Lost devices and duplicate records require tested recovery procedures; this product records contributions and does not hold member funds.",
        milestone = "Complete a full reconciliation cycle in four cooperatives using parallel paper checks.",
        experience = "Nia is a fictional cooperative trainer partnered with a mobile systems developer."
    ),
    EventConcept(
        name = "SHIFT NOTE",
        category = "AI / SAAS",
        founder = "Tessa Morgan",
        stage = "Seed",
        region = "Europe",
        tags = "operations,manufacturing,handover",
        customer = "supervisors in small manufacturing plants",
        problem = "Important equipment observations get lost between shifts because operators record them in inconsistent notebooks and informal messages.",
        solution = "Turn structured shift notes into a searchable handover summary with every generated statement linked to its source.",
        workflow = "An operator records an observation, a supervisor checks the draft summary, and the next shift acknowledges unresolved issues.",
        channel = "Industrial training providers introduce the workflow in plants already standardizing safety handovers.",
        risk = "Generated summaries can omit context, so supervisors must approve them and safety actions stay in established procedures.",
        milestone = "Measure handover completeness in six plants before adding automatic equipment integrations.",
        experience = "Tessa is a fictional production supervisor working with a language software engineer."
    ),
    EventConcept(
        name = "TENDER TRAIL",
        category = "AI / SAAS",
        founder = "Mateo Alvarez",
        stage = "Seed",
        region = "Latin America",
        tags = "procurement,documents,b2b",
        customer = "small engineering firms bidding for public contracts",
        problem = "Bid teams miss mandatory attachments while searching long tender documents and reusing answers from previous submissions.",
        solution = "Extract a reviewable requirements checklist with page references and a workspace for assigning each required response.",
        workflow = "A bid manager uploads a tender, verifies extracted requirements, assigns owners, and checks the final attachment list.",
        channel = "Engineering industry associations host practical bid preparation workshops with participating member firms.",
        risk = "Document extraction can miss scanned tables or amendments; the human bid owner must verify the checklist before submission.",
        milestone = "Compare checklist coverage against expert reviews across twenty historical tenders.",
        experience = "Mateo is a fictional procurement analyst partnered with a document processing engineer."
    ),
    EventConcept(
        name = "STOCK SIGNAL",
        category = "AI / SAAS",
        founder = "Hana Sato",
        stage = "Pre-seed",
        region = "East Asia",
        tags = "retail,inventory,forecasting",
        customer = "independent specialty retailers",
        problem = "Owners reorder by intuition because sales reports omit local events and supplier lead times, leading to avoidable stockouts and unsold seasonal goods.",
        solution = "Produce explainable reorder suggestions that combine sales history with owner-entered events and delivery constraints.",
        workflow = "An owner connects sales data, enters upcoming events, reviews suggested quantities, and approves the purchase order.",
        channel = "Retail buying groups introduce the product through shared supplier planning sessions.",
        risk = "Sparse sales history makes some forecasts unreliable; low-confidence suggestions must remain visible and easy to override.",
        milestone = "Test forecast error and inventory waste in ten shops through one seasonal change.",
        experience = "Hana is a fictional demand planner partnered with a retail data engineer."
    ),
    EventConcept(
        name = "KEY QUARRY",
        category = "CYBERSEC",
        founder = "Felix Berg",
        stage = "Seed",
        region = "Europe",
        tags = "identity,access,small-business",
        customer = "growing professional services firms",
        problem = "Former employees can retain access to scattered software accounts because managers lack a complete inventory of company tools.",
        solution = "Create an access review checklist that maps staff to applications and tracks verified removal tasks during offboarding.",
        workflow = "An administrator imports a roster, confirms application owners, assigns removals, and records completion evidence.",
        channel = "Managed service providers bundle the review workflow with their existing employee onboarding service.",
        risk = "A completed checklist is not proof that every hidden account was found; discovery coverage must be explicit.",
        milestone = "Compare known account coverage and offboarding time across twelve service firms.",
        experience = "Felix is a fictional identity administrator working with an enterprise integration developer."
    ),
    EventConcept(
        name = "PACKAGE WATCH",
        category = "CYBERSEC",
        founder = "Aisha Khan",
        stage = "Pre-seed",
        region = "North America",
        tags = "software,supply-chain,developers",
        customer = "small software teams maintaining public applications",
        problem = "Dependency alerts overwhelm developers because many warnings lack an explanation of whether the affected package reaches a deployed application.",
        solution = "Combine dependency inventories with deployment context to prioritize reviewable alerts and document the team's response.",
        workflow = "A developer connects a repository, reviews reachable package findings, assigns an update, and records the release that resolves it.",
        channel = "Developer meetups and open engineering workshops recruit maintainers for a repository-limited trial.",
        risk = "Reachability analysis is incomplete for dynamic code paths, so low-priority findings must never be described as guaranteed safe.",
        milestone = "Evaluate prioritization against manual reviews in twenty consenting sample repositories.",
        experience = "Aisha is a fictional application security engineer partnered with a build tooling maintainer."
    ),
    EventConcept(
        name = "AISLE PILOT",
        category = "ROBOTICS",
        founder = "Leo Navarro",
        stage = "Seed",
        region = "North America",
        tags = "warehouses,automation,hardware",
        customer = "regional spare-parts distribution warehouses",
        problem = "Pickers spend much of a shift walking between distant shelves while smaller operators cannot justify rebuilding their facility around fixed automation.",
        solution = "Use a supervised mobile cart that carries completed picks along existing warehouse routes.",
        workflow = "A picker loads a tote, selects a mapped destination, confirms the aisle is clear, and receives delivery confirmation.",
        channel = "Warehouse equipment distributors introduce short trials during routine picking process assessments.",
        risk = "Crowded aisles and unusual floor surfaces can interrupt navigation; workers need a reliable manual recovery mode.",
        milestone = "Complete supervised routes in three warehouses with documented stoppage and recovery measurements.",
        experience = "Leo is a fictional mobile robotics engineer partnered with a warehouse safety coordinator."
    ),
    EventConcept(
        name = "ORCHARD EYE",
        category = "ROBOTICS",
        founder = "Isabel Costa",
        stage = "Pre-seed",
        region = "Europe",
        tags = "agriculture,computer-vision,hardware",
        customer = "medium-sized fruit orchard operators",
        problem = "Manual fruit counts cover only a small part of an orchard, making harvest labor planning uncertain when crop loads vary between rows.",
        solution = "Mount cameras on existing farm vehicles to create reviewable crop count estimates linked to orchard rows.",
        workflow = "A grower records a routine drive, checks sample detections, compares row estimates, and adjusts the harvest staffing plan.",
        channel = "Agricultural extension workshops recruit growers who already map their orchard blocks.",
        risk = "Occluded fruit and changing light can bias estimates; manual sampling remains necessary to calibrate each orchard.",
        milestone = "Compare estimates with counted harvests across two fruit varieties before expanding coverage.",
        experience = "Isabel is a fictional agricultural engineer partnered with a field vision researcher."
    ),
    EventConcept(
        name = "SORT SPARROW",
        category = "ROBOTICS",
        founder = "Noah Williams",
        stage = "Pre-seed",
        region = "Southeast Asia",
        tags = "recycling,automation,materials",
        customer = "small recycling sorting facilities",
        problem = "Mixed packaging passes quickly along a sorting line, and operators struggle to consistently separate a narrow set of valuable materials.",
        solution = "Add a supervised vision-guided picking station focused on one recyclable material stream before attempting broader sorting.",
        workflow = "An operator selects the material target, checks a sample run, monitors rejected items, and records contamination rates.",
        channel = "Recycling equipment service companies introduce the station to facilities with suitable existing conveyors.",
        risk = "Dirty or overlapping packaging can defeat recognition, and throughput gains depend on conveyor layout and safe guarding.",
        milestone = "Validate capture and contamination rates on one material at two facilities.",
        experience = "Noah is a fictional automation engineer partnered with a recycling facility supervisor."
    ),
    EventConcept(
        name = "NEIGHBOR TABLE",
        category = "CONSUMER",
        founder = "Zara Ahmed",
        stage = "Pre-seed",
        region = "Middle East",
        tags = "community,food,local",
        customer = "residents seeking small neighborhood dining groups",
        problem = "People new to a neighborhood want local connections but find large public meetups intimidating and difficult to fit around their schedules.",
        solution = "Help residents join small hosted dining groups with clear dietary information, attendance limits, and community moderation.",
        workflow = "A resident selects an area and date, reviews the host details, reserves a seat, and submits private event feedback.",
        channel = "Neighborhood community organizers recruit the first hosts and help establish moderation expectations.",
        risk = "Trust and food handling expectations vary, so host review, reporting tools, and local operating requirements need early attention.",
        milestone = "Run twelve moderated pilot dinners and measure repeat attendance and incident response.",
        experience = "Zara is a fictional community organizer partnered with a consumer product designer."
    ),
    EventConcept(
        name = "GEAR CIRCLE",
        category = "CONSUMER",
        founder = "Luca Rossi",
        stage = "Seed",
        region = "Europe",
        tags = "outdoors,reuse,marketplace",
        customer = "occasional outdoor enthusiasts",
        problem = "People buy expensive equipment for one trip while owners leave usable gear idle and cannot easily manage deposits or pickup arrangements.",
        solution = "Offer a local equipment rental workflow with clear item condition records and scheduled handovers.",
        workflow = "An owner lists an item, a renter reviews condition photos, both confirm pickup, and the return is documented.",
        channel = "Outdoor clubs introduce trusted early owners and organize supervised collection sessions.",
        risk = "Damage disputes and unavailable listings can undermine trust; condition checks and realistic availability are essential.",
        milestone = "Complete one hundred local rentals while measuring disputes and repeat bookings.",
        experience = "Luca is a fictional outdoor retail operator partnered with a marketplace engineer."
    ),
    EventConcept(
        name = "AFTER CLASS",
        category = "CONSUMER",
        founder = "Mei Nguyen",
        stage = "Pre-seed",
        region = "Southeast Asia",
        tags = "families,education,scheduling",
        customer = "parents arranging local after-school activities",
        problem = "Families compare activity schedules across disconnected messages and discover transport conflicts only after enrolling a child.",
        solution = "Provide a family schedule view that compares class times, travel gaps, and available trial sessions.",
        workflow = "A parent adds school hours, compares nearby activities, checks travel time, and requests a trial from the provider.",
        channel = "Local activity centers introduce the planner alongside their existing enrollment materials.",
        risk = "Children's information needs strict minimization, and travel estimates should be treated as planning guidance rather than guarantees.",
        milestone = "Validate scheduling clarity with fifty households and ten activity providers.",
        experience = "Mei is a fictional family services coordinator partnered with a privacy-focused product engineer."
    ),
    EventConcept(
        name = "REPAIR ROUTE",
        category = "CLIMATE",
        founder = "Samir Patel",
        stage = "Seed",
        region = "South Asia",
        tags = "repair,circular-economy,services",
        customer = "independent appliance repair businesses",
        problem = "Technicians arrive without the likely replacement part because booking notes lack appliance details, creating avoidable return visits and frustrated customers.",
        solution = "Collect structured fault descriptions and appliance identifiers before dispatch so repair teams can prepare a better first visit.",
        workflow = "A customer submits model photos, a dispatcher confirms the symptoms, a technician reviews suggested parts, and the outcome is logged.",
        channel = "Parts wholesalers introduce the booking workflow to repair shops that already purchase from their counters.",
        risk = "Symptoms rarely identify a fault with certainty, so suggested parts require technician review and cannot promise a first-visit repair.",
        milestone = "Measure repeat visits and booking completeness across eight repair businesses.",
        experience = "Samir is a fictional field service manager partnered with a scheduling software developer."
    )
)

/**
 * demoPitchDecks come first and unchanged, then one generated deck per concept in table order.
 * mapIndexed passes each concept its table position, and toDeck uses that position for both the id
 * and every computed number. The first generated deck, EVT-001, therefore sits right after the
 * last demo deck.
 */
val eventPitchDecks: List<DemoPitchDeck> = demoPitchDecks + eventConcepts.mapIndexed { index, concept ->
    concept.toDeck(index)
}

/**
 * Turns a zero-based table index into a one-based id padded to three digits: index 0 gives EVT-001
 * and index 20 gives EVT-021. padStart only adds zeros, so an index of 999 or more would give a
 * four-digit number rather than a truncated one. toDeck and eventPitchProfiles both call this,
 * which keeps a deck's id and its profile key identical.
 */
private fun eventId(index: Int): String = "EVT-${(index + 1).toString().padStart(3, '0')}"

/**
 * Profile lookup by deck id, holding stage, region and a tag list. The three fixed entries use ids
 * not produced by eventId. The generated entries use the same mapIndexed order as eventPitchDecks,
 * so each generated deck has a profile under its own id. Map plus keeps the right-hand value for a
 * shared key, but EVT ids never match the fixed keys. split keeps each piece exactly as written,
 * so a space after a comma would become part of a tag. GRID GARDEN yields energy, buildings and
 * b2b.
 */
val eventPitchProfiles: Map<String, EventPitchProfile> =
    mapOf(
        "SV-088" to EventPitchProfile("Seed", "North America", listOf("research", "privacy", "neural")),
        "CS-021" to EventPitchProfile("Seed", "Europe", listOf("security", "developers", "b2b")),
        "MN-014" to EventPitchProfile("Seed", "Africa", listOf("connectivity", "infrastructure", "solana"))
    ) + eventConcepts.mapIndexed { index, concept ->
        eventId(index) to EventPitchProfile(
            concept.stage,
            concept.region,
            concept.tags.split(",")
        )
    }.toMap()

/**
 * Expands one concept record into a full deck. index is its table position and must fall within
 * the supporters list below, 0 to 20. Every number comes from index through fixed integer
 * arithmetic, so the output is the same on every run. The traction object, the slide text and the
 * deck fields all read the same local values, so they agree with each other. stage is the only
 * field that picks a branch: Pre-seed selects the pre-revenue text and the smaller raise formula,
 * and any other value counts as seeded.
 */
private fun EventConcept.toDeck(index: Int): DemoPitchDeck {
    // Same id that eventPitchProfiles uses as this concept's key.
    val id = eventId(index)
    // Lowercases the name and turns each space into a hyphen, so GRID GARDEN becomes grid-garden.
    // Other punctuation is kept. The slug appears in every contact string on the card below.
    val slug = name.lowercase().replace(' ', '-')
    // One fixed supporter count per index, 21 values for the 21 concepts; index 2 reads 215. Every
    // value is above zero, which the backing division below relies on.
    val supporters = listOf(8, 42, 215, 67, 19, 5, 143, 88, 31, 302, 56, 12, 174, 27, 96, 14, 3, 121, 249, 38, 73)[index]
    // Seven-day count: supporters times a factor of 1 to 4 (index mod 4, plus one) over 12,
    // floored by integer division. For index 2 this is 215 * 3 / 12 = 53. The largest factor is
    // 4/12, a third, and monthly's smallest is 3/7, so this never exceeds monthly.
    val weekly = supporters * (1 + index % 4) / 12
    // Thirty-day count: supporters times a factor of 3 to 5 (index mod 3, plus three) over 7,
    // floored. For index 2 this is 215 * 5 / 7 = 153. Its largest factor, 5/7, stays under the
    // yearly 9/10, so the counts always rise from weekly to monthly to yearly to the total.
    val monthly = supporters * (3 + index % 3) / 7
    // Yearly count is nine tenths of supporters, floored: for index 2, 215 * 9 / 10 = 193; for
    // index 16, 3 * 9 / 10 = 2.
    val yearly = supporters * 9 / 10
    // Total in cents at a fixed amount per supporter. % and * share precedence and group left to
    // right, so this reads 125 + (index % 5) * 175, giving 125, 300, 475, 650 or 825 cents. For
    // index 2, 215 * 475 = 102125. toLong makes the whole product Long.
    val totalCents = supporters.toLong() * (125 + index % 5 * 175)
    // Each period amount is the total times that period's count over supporters. The total is
    // supporters times the per-supporter amount, so the division is exact. For index 2, 102125 *
    // 53 / 215 = 25175, which equals 53 * 475. The 30-day and yearly amounts come out as 72675 and
    // 91675. The multiplication runs before the division in Long arithmetic, so no remainder is
    // dropped.
    val backing = DemoBackingAmounts(totalCents, totalCents * weekly / supporters, totalCents * monthly / supporters, totalCents * yearly / supporters)
    // Illustrative prospect count: 60 at index 0, rising by 15 per index to 360 at index 20. It is
    // used only in the Market slide.
    val prospects = 60 + index * 15
    // Pilot size cycles from 2 to 8 with index mod 7. The same value appears in the Customer,
    // Go-to-market and Traction slides and in the deck's pilot-teams field.
    val pilotParticipants = 2 + index % 7
    // Monthly price hypothesis cycles through 49, 99, 149, 199, 249 and 299 with index mod 6;
    // index 2 gives 149.
    val price = 49 + index % 6 * 50
    // In a Kotlin template, a dollar sign not followed by a name or brace stays literal, so
    // $${...} prints a dollar sign before the computed number. A seeded concept at index 0 shows
    // $24K ARR, and index 20 shows $204K ARR. The comparison is exact text, so any other spelling
    // of the stage is treated as seeded.
    val revenue = if (stage == "Pre-seed") "Pre-revenue" else "$${24 + index * 9}K ARR"
    // Pre-seed raises start at $150K and grow $20K per index, so index 1 gives $170K. Seeded
    // raises start at $500K and grow $50K per index, so index 0 gives $500K.
    val raise = if (stage == "Pre-seed") "$${150 + index * 20}K" else "$${500 + index * 50}K"
    // The founder text before its first space, lowercased. A founder with no space keeps the whole
    // string.
    val contactName = founder.substringBefore(' ').lowercase()
    // Every contact string is built from contactName and slug with example domains. The phone
    // suffix is 110 plus index, padded to four digits, so index 0 gives 0110 and index 20 gives
    // 0130. The last argument is a map holding one extra labelled link.
    val card = FounderBusinessCard(
        "$contactName@$slug.example",
        "+1-202-555-${(110 + index).toString().padStart(4, '0')}",
        "https://$slug.example",
        "https://facebook.example/$slug",
        "https://tiktok.example/@$slug",
        "https://instagram.example/$slug",
        mapOf("LinkedIn" to "https://linkedin.example/in/$slug")
    )
    // Takes the same counts and backing as the Traction slide text, so the object and the slide
    // show identical numbers.
    val traction = DemoDeckTraction(supporters, weekly, monthly, yearly, backing)
    // Twelve slides in fixed order from Problem to Ask. Each takes a section title and a headline.
    // Next comes a body that starts with or embeds the concept's own text, followed by shared
    // template sentences, then an upper-case caption and a short value. Several fields appear
    // twice: problem in Problem and Customer, solution in Solution and Business model, channel in
    // Market and Go-to-market, risk in Competition and Roadmap, milestone in Roadmap and Ask. The
    // Solution value joins the first two tags with a middle dot, such as energy · buildings.
    val slides = listOf(
        DemoPitchSlide("Problem", "Where ${name.lowercase()} starts", problem + " Our initial focus is $customer in $region. The presentation asks whether this recurring task is painful enough to justify changing an existing habit. Interviews would establish who owns the problem, how often it occurs, and what the current workaround costs before the team commits to a broader launch.", "FICTIONAL CUSTOMER", customer),
        DemoPitchSlide("Solution", "A focused alternative for the daily task", solution + " This proposed service is designed for $customer, beginning with a narrow workflow rather than replacing every tool they already use. A pilot would compare the new approach with the current process and record both successful outcomes and exceptions. The team would expand only when users can explain the practical benefit in their own words.", "PROPOSED FOCUS", tags.split(',').take(2).joinToString(" · ")),
        DemoPitchSlide("Product", "Walk through the proposed product", workflow + " The first release would make these steps visible and reversible, with a named person responsible for checking the result. For $customer, the important product question is whether this fits an ordinary working day. The pilot would track where people need assistance, abandon a task, or return to an existing workaround.", "DEMO PRODUCT", name),
        DemoPitchSlide("Customer", "Who chooses and uses the service", "The initial customer segment is $customer in $region. $problem Recruitment would identify the person doing the work separately from the person approving spending. Early interviews would include both, because an enthusiastic user without a workable purchasing path does not establish a sustainable customer relationship. The pilot starts with a single accountable owner at each participating organization or household.", "FICTIONAL PILOT SIZE", "$pilotParticipants initial participants"),
        DemoPitchSlide("Market", "Start with a reachable customer group", "This fictional launch plan lists $prospects prospective customers in $region, focused on $customer. That list is an illustrative research target, not a measured market size or a forecast of demand. $channel The team would validate which prospects share the same need, have a practical purchasing route, and can be reached without an unsustainable acquisition cost.", "ILLUSTRATIVE PROSPECTS", "$prospects in the launch region"),
        DemoPitchSlide("Business model", "Test willingness to pay before scaling", "The working pricing hypothesis is a $$price monthly account for $customer, with pilot terms agreed in advance. This is an invented pricing experiment, not a live offer or a validated willingness-to-pay result. $solution The pilot would separately measure delivery costs, support time, and renewal intent so an attractive demonstration does not hide an unprofitable service model.", "SAMPLE PRICE HYPOTHESIS", "$$price / month"),
        DemoPitchSlide("Competition", "Earn a place beside existing alternatives", "Customers can keep their current process, buy a broader software package, or hire someone to coordinate the work. $risk For $name, the comparison must therefore include reliability and operating effort, not just a feature checklist. The pilot would document where an incumbent approach performs better and test whether the proposed workflow offers enough improvement to justify switching.", "COMPETITIVE TEST", "Workflow benefit versus switching cost"),
        DemoPitchSlide("Go-to-market", "Use a specific route to early users", channel + " The initial campaign would recruit $pilotParticipants participants from that route, each with an agreed task and a scheduled feedback session. For $customer, a useful reference should explain the practical outcome rather than simply endorse the company. The team would measure introductions, completed trials, and continued use before spending on a wider launch campaign.", "INITIAL CHANNEL", "Partner-led pilot in $region"),
        DemoPitchSlide("Traction", "Separate illustrative interest from evidence", "$name has an invented operating snapshot of $revenue and $pilotParticipants pilot participants. The sample community history shows $supporters supporters overall: $weekly in seven days, $monthly in thirty days, and $yearly in the last year. These figures are fixture data for comparing decks at an event, not verified customer demand or blockchain payments. Pilot outcomes would need independent documentation before making real commercial claims.", "SAMPLE SUPPORTERS", "$supporters total · $monthly / 30d"),
        DemoPitchSlide("Roadmap", "Make the next milestone measurable", milestone + " The first phase would establish a baseline with $customer; the next would test the proposed workflow and review exceptions with participants. $risk The team would decide whether to continue, narrow the scope, or change direction using those results. Dates and hiring commitments would follow a demonstrated operational fit rather than an assumed growth curve.", "NEXT VALIDATION", "Baseline → pilot → review"),
        DemoPitchSlide("Team", "Match experience to the operating challenge", experience + " This is a fictional founding team, not a claim about an actual person's employment or qualifications. Its initial responsibility is to understand $customer and deliver a reliable pilot in $region. Specialist advice would be added where the work exceeds the team's experience, while customer interviews and operating results guide the order of future hires.", "FICTIONAL FOUNDER", founder),
        DemoPitchSlide("Ask", "Back the whole proposition after reviewing it", "The illustrative fundraising target is $raise at the $stage stage. $milestone Proposed spending would cover product delivery, participant onboarding, and measurement of that milestone. Readers should judge the full business proposition, including the customer, operating risks, and route to adoption. Any PitchSwipe community support is separate from this fictional fundraising target and must not be represented as an equity investment.", "ILLUSTRATIVE RAISE", raise)
    )
    // Arguments are positional, so they must follow DemoPitchDeck's parameter order. The role text
    // names the first tag, for example energy for GRID GARDEN, and the biography puts a fixed
    // prefix before the experience text. The image cycles through the three file names by index
    // mod 3, so it follows table position and not any concept field. revenue and raise are the
    // same strings shown in the Traction and Ask slides.
    return DemoPitchDeck(
        id,
        name,
        category,
        solution,
        founder,
        "Founder / ${tags.substringBefore(',')} specialist",
        "Fictional founder. $experience",
        listOf("founder.png", "founder_female.png", "founder_alt.png")[index % 3],
        revenue,
        "$pilotParticipants pilot teams",
        raise,
        card,
        traction,
        slides
    )
}
