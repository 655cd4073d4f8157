/*
 * Declares the dependency-injection component tree for the application, with SingletonC as the
 * root and nested subcomponents for retained-activity, activity, ViewModel, fragment, view,
 * view-with-fragment and service lifetimes. Each builder module installs one child subcomponent
 * into its parent and aliases the library's generic builder interface to that child's Builder. The
 * runtime component managers can then ask a parent, through an entry point the parent implements,
 * for a builder and create the child. The tree is SingletonC → ActivityRetainedC and ServiceC;
 * ActivityRetainedC → ActivityC and ViewModelC; ActivityC → FragmentC and ViewC; FragmentC →
 * ViewWithFragmentC. A child sees its ancestors' bindings but never its siblings'.
 */
package com.brinolix.client;

import com.brinolix.client.core.data.di.DataBindingsModule;
import com.brinolix.client.core.data.di.DataModule;
import com.brinolix.client.core.network.di.NetworkModule;
import com.brinolix.client.core.network.di.PerformanceNetworkModule;
import com.brinolix.client.core.push.PushLinksViewModel_HiltModules;
import com.brinolix.client.core.push.PushPromptViewModel_HiltModules;
import com.brinolix.client.core.push.PushStatusViewModel_HiltModules;
import com.brinolix.client.core.push.TxMessagingService_GeneratedInjector;
import com.brinolix.client.core.update.InstallStatusReceiver_GeneratedInjector;
import com.brinolix.client.core.update.ui.AppUpdateViewModel_HiltModules;
import com.brinolix.client.di.AppModule;
import com.brinolix.client.feature.auth.di.AuthModule;
import com.brinolix.client.feature.auth.gate.AuthGateViewModel_HiltModules;
import com.brinolix.client.feature.auth.legal.LegalDocumentViewModel_HiltModules;
import com.brinolix.client.feature.auth.login.CodeLoginViewModel_HiltModules;
import com.brinolix.client.feature.auth.login.LoginViewModel_HiltModules;
import com.brinolix.client.feature.auth.login.MfaViewModel_HiltModules;
import com.brinolix.client.feature.auth.passcode.CreatePasscodeViewModel_HiltModules;
import com.brinolix.client.feature.auth.passcode.PasscodeSettingsViewModel_HiltModules;
import com.brinolix.client.feature.auth.passcode.UnlockViewModel_HiltModules;
import com.brinolix.client.feature.auth.password.ForgotPasswordViewModel_HiltModules;
import com.brinolix.client.feature.auth.register.RegisterViewModel_HiltModules;
import com.brinolix.client.feature.auth.register.VerifyEmailViewModel_HiltModules;
import com.brinolix.client.feature.discover.DiscoverViewModel_HiltModules;
import com.brinolix.client.feature.discover.articles.ArticleViewModel_HiltModules;
import com.brinolix.client.feature.discover.articles.ArticlesViewModel_HiltModules;
import com.brinolix.client.feature.discover.calendar.CalendarViewModel_HiltModules;
import com.brinolix.client.feature.discover.calendar.EventRemindersViewModel_HiltModules;
import com.brinolix.client.feature.discover.movers.MostTradedViewModel_HiltModules;
import com.brinolix.client.feature.discover.movers.TopMoversViewModel_HiltModules;
import com.brinolix.client.feature.discover.signals.SignalDetailViewModel_HiltModules;
import com.brinolix.client.feature.discover.signals.SignalsViewModel_HiltModules;
import com.brinolix.client.feature.fund.FundViewModel_HiltModules;
import com.brinolix.client.feature.fund.data.di.FundDataModule;
import com.brinolix.client.feature.fund.deposit.DepositDetailViewModel_HiltModules;
import com.brinolix.client.feature.fund.deposit.DepositFormViewModel_HiltModules;
import com.brinolix.client.feature.fund.payout.AddPayoutAccountViewModel_HiltModules;
import com.brinolix.client.feature.fund.payout.PayoutAccountsViewModel_HiltModules;
import com.brinolix.client.feature.fund.transactions.TransactionDetailViewModel_HiltModules;
import com.brinolix.client.feature.fund.transactions.TransactionsViewModel_HiltModules;
import com.brinolix.client.feature.fund.transfer.TransferViewModel_HiltModules;
import com.brinolix.client.feature.fund.withdraw.WithdrawViewModel_HiltModules;
import com.brinolix.client.feature.fund.withdraw.WithdrawalDetailViewModel_HiltModules;
import com.brinolix.client.feature.home.HomeViewModel_HiltModules;
import com.brinolix.client.feature.home.notifications.NotificationsViewModel_HiltModules;
import com.brinolix.client.feature.home.stories.StoryViewerViewModel_HiltModules;
import com.brinolix.client.feature.profile.ProfileViewModel_HiltModules;
import com.brinolix.client.feature.profile.closure.CloseAccountViewModel_HiltModules;
import com.brinolix.client.feature.profile.data.di.ProfileDataModule;
import com.brinolix.client.feature.profile.details.PersonalDetailsViewModel_HiltModules;
import com.brinolix.client.feature.profile.details.VerifyContactViewModel_HiltModules;
import com.brinolix.client.feature.profile.legal.LegalDocumentsViewModel_HiltModules;
import com.brinolix.client.feature.profile.security.ChangePasswordViewModel_HiltModules;
import com.brinolix.client.feature.profile.security.SecurityViewModel_HiltModules;
import com.brinolix.client.feature.profile.security.TwoFactorViewModel_HiltModules;
import com.brinolix.client.feature.profile.settings.SettingsViewModel_HiltModules;
import com.brinolix.client.feature.profile.support.NewTicketViewModel_HiltModules;
import com.brinolix.client.feature.profile.support.SupportTicketsViewModel_HiltModules;
import com.brinolix.client.feature.profile.support.TicketThreadViewModel_HiltModules;
import com.brinolix.client.feature.profile.support.chat.LiveChatViewModel_HiltModules;
import com.brinolix.client.feature.profile.verification.AppropriatenessViewModel_HiltModules;
import com.brinolix.client.feature.profile.verification.DocumentsViewModel_HiltModules;
import com.brinolix.client.feature.profile.verification.KycFormViewModel_HiltModules;
import com.brinolix.client.feature.profile.verification.VerificationViewModel_HiltModules;
import com.brinolix.client.feature.referrals.copy.CopyTradingViewModel_HiltModules;
import com.brinolix.client.feature.referrals.di.ReferralsDataModule;
import com.brinolix.client.feature.referrals.invite.InviteFriendsViewModel_HiltModules;
import com.brinolix.client.feature.referrals.partner.PartnerApplicationViewModel_HiltModules;
import com.brinolix.client.feature.trade.alerts.PriceAlertSheetViewModel_HiltModules;
import com.brinolix.client.feature.trade.alerts.PriceAlertsViewModel_HiltModules;
import com.brinolix.client.feature.trade.data.di.InstrumentPageDataModule;
import com.brinolix.client.feature.trade.data.di.TradeAccountBindingsModule;
import com.brinolix.client.feature.trade.data.di.TradeDataModule;
import com.brinolix.client.feature.trade.instrument.InstrumentViewModel_HiltModules;
import com.brinolix.client.feature.trade.instrument.insights.InsightsViewModel_HiltModules;
import com.brinolix.client.feature.trade.journal.JournalViewModel_HiltModules;
import com.brinolix.client.feature.trade.order.NewOrderViewModel_HiltModules;
import com.brinolix.client.feature.trade.performance.PerformanceViewModel_HiltModules;
import com.brinolix.client.feature.trade.portfolio.CloseAllViewModel_HiltModules;
import com.brinolix.client.feature.trade.portfolio.PendingOrderViewModel_HiltModules;
import com.brinolix.client.feature.trade.portfolio.PositionSheetViewModel_HiltModules;
import com.brinolix.client.feature.trade.prochart.ChartSymbolsViewModel_HiltModules;
import com.brinolix.client.feature.trade.settings.TerminalSettingsViewModel_HiltModules;
import com.brinolix.client.feature.trade.symbols.InstrumentInfoViewModel_HiltModules;
import com.brinolix.client.feature.trade.symbols.SymbolListViewModel_HiltModules;
import com.brinolix.client.feature.trade.tab.HistoryViewModel_HiltModules;
import com.brinolix.client.feature.trade.tab.LeverageViewModel_HiltModules;
import com.brinolix.client.feature.trade.tab.OpenRealAccountViewModel_HiltModules;
import com.brinolix.client.feature.trade.tab.ProShellViewModel_HiltModules;
import com.brinolix.client.feature.trade.tab.TradeViewModel_HiltModules;
import com.brinolix.client.feature.trade.tutorial.PracticeViewModel_HiltModules;
import com.brinolix.client.feature.widgets.di.LauncherEntryPoint;
import com.brinolix.client.ui.ShellBadgesViewModel_HiltModules;
import com.brinolix.client.ui.drawer.DrawerViewModel_HiltModules;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivitySavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import jakarta.inject.Singleton;

/**
 * Holder that only namespaces the modules and components below; nested members are reached as
 * TxApplication_HiltComponents.X, so renaming or moving a nested type changes every reference to
 * it.
 */
public final class TxApplication_HiltComponents {
  /**
   * Private and never called, so the holder can't be instantiated; all nested types are static or
   * interfaces and need no enclosing instance.
   */
  private TxApplication_HiltComponents() {}

  /**
   * Installed only in SingletonC, which makes ServiceC a direct child of the singleton component,
   * so service-scoped bindings see singleton bindings and nothing from the activity branch.
   */
  @dagger.Module(subcomponents = ServiceC.class)
  abstract interface ServiceCBuilderModule {
    /**
     * Aliases the library type ServiceComponentBuilder to ServiceC.Builder without creating an
     * extra object, so code holding only the library type can still build a ServiceC for a running
     * Service.
     */
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * Installed only in SingletonC; ActivityRetainedC created through it sits between the singleton
   * and activity levels and is the shared parent of ActivityC and ViewModelC.
   */
  @dagger.Module(subcomponents = ActivityRetainedC.class)
  abstract interface ActivityRetainedCBuilderModule {
    /**
     * Lets SingletonC hand out an ActivityRetainedComponentBuilder through the retained-component
     * builder entry point it implements, which is how the retained level gets created before any
     * activity component.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, so ActivityC is created from the retained component and
   * inherits its bindings, including those of the KeyModule list and the saved-state module.
   */
  @dagger.Module(subcomponents = ActivityC.class)
  abstract interface ActivityCBuilderModule {
    /**
     * Binds the generic activity builder to ActivityC.Builder; ActivityRetainedC exposes it
     * through ActivityComponentManager.ActivityComponentBuilderEntryPoint.
     */
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Also installed in ActivityRetainedC, making ViewModelC a sibling of ActivityC rather than its
   * child, so ViewModel bindings can depend on retained and singleton bindings but never on
   * activity-level ones.
   */
  @dagger.Module(subcomponents = ViewModelC.class)
  abstract interface ViewModelCBuilderModule {
    /**
     * Gives the ViewModel factory a ViewModelComponentBuilder it can use to build one ViewModelC
     * for each ViewModel it creates.
     */
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed in ActivityC, so views obtain a ViewC whose parent is the activity component; ViewC
   * declares no modules of its own.
   */
  @dagger.Module(subcomponents = ViewC.class)
  abstract interface ViewCBuilderModule {
    /**
     * Makes ViewComponentBuilder resolvable in ActivityC, which ActivityC exposes via
     * ViewComponentManager.ViewComponentBuilderEntryPoint.
     */
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed in ActivityC; each FragmentC therefore hangs under the activity that hosts it and
   * sees that activity's bindings.
   */
  @dagger.Module(subcomponents = FragmentC.class)
  abstract interface FragmentCBuilderModule {
    /**
     * ActivityC exposes this builder through
     * FragmentComponentManager.FragmentComponentBuilderEntryPoint, which is where fragment
     * components are requested.
     */
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed only in FragmentC, so ViewWithFragmentC exists only under a fragment component,
   * separate from the ViewC that hangs under ActivityC.
   */
  @dagger.Module(subcomponents = ViewWithFragmentC.class)
  abstract interface ViewWithFragmentCBuilderModule {
    /**
     * FragmentC exposes this builder through
     * ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint.
     */
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Leaf component for views attached to a fragment; with no modules and no children, it only
   * inherits from FragmentC and the levels above it.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    /**
     * Adds no methods; the setters inherited from ViewWithFragmentComponentBuilder are the only
     * way to seed it, and the View they take becomes a binding inside it.
     */
    @Subcomponent.Builder
    abstract interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Besides installing the view-with-fragment builder, FragmentC implements
   * DefaultViewModelFactories.FragmentEntryPoint so a fragment's default ViewModel factory can be
   * looked up from its own component.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    /**
     * The Fragment passed to the inherited builder becomes a binding available to everything
     * resolved in this component and its child.
     */
    @Subcomponent.Builder
    abstract interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Leaf component for views tied directly to an activity; it declares no modules and only
   * inherits bindings from ActivityC upward.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    /**
     * Empty extension of ViewComponentBuilder; the View given to its inherited method is what this
     * component binds.
     */
    @Subcomponent.Builder
    abstract interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Each BindsModule contributes one ViewModel's provider to the map that the ViewModel factory
   * reads through ViewModelFactoriesEntryPoint. Every ViewModel here also appears in the KeyModule
   * list on ActivityRetainedC, so adding a ViewModel means adding both of its modules. Two
   * LegalDocumentViewModel modules are listed: the imported one from the auth.legal package and
   * the fully qualified one from profile.legal, since their simple names clash.
   * MainViewModel_HiltModules has no import, so it resolves from this package.
   */
  @Subcomponent(
      modules = {
          AddPayoutAccountViewModel_HiltModules.BindsModule.class,
          AppUpdateViewModel_HiltModules.BindsModule.class,
          AppropriatenessViewModel_HiltModules.BindsModule.class,
          ArticleViewModel_HiltModules.BindsModule.class,
          ArticlesViewModel_HiltModules.BindsModule.class,
          AuthGateViewModel_HiltModules.BindsModule.class,
          CalendarViewModel_HiltModules.BindsModule.class,
          ChangePasswordViewModel_HiltModules.BindsModule.class,
          ChartSymbolsViewModel_HiltModules.BindsModule.class,
          CloseAccountViewModel_HiltModules.BindsModule.class,
          CloseAllViewModel_HiltModules.BindsModule.class,
          CodeLoginViewModel_HiltModules.BindsModule.class,
          CopyTradingViewModel_HiltModules.BindsModule.class,
          CreatePasscodeViewModel_HiltModules.BindsModule.class,
          DepositDetailViewModel_HiltModules.BindsModule.class,
          DepositFormViewModel_HiltModules.BindsModule.class,
          DiscoverViewModel_HiltModules.BindsModule.class,
          DocumentsViewModel_HiltModules.BindsModule.class,
          DrawerViewModel_HiltModules.BindsModule.class,
          EventRemindersViewModel_HiltModules.BindsModule.class,
          ForgotPasswordViewModel_HiltModules.BindsModule.class,
          FundViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          HistoryViewModel_HiltModules.BindsModule.class,
          HomeViewModel_HiltModules.BindsModule.class,
          InsightsViewModel_HiltModules.BindsModule.class,
          InstrumentInfoViewModel_HiltModules.BindsModule.class,
          InstrumentViewModel_HiltModules.BindsModule.class,
          InviteFriendsViewModel_HiltModules.BindsModule.class,
          JournalViewModel_HiltModules.BindsModule.class,
          KycFormViewModel_HiltModules.BindsModule.class,
          LegalDocumentViewModel_HiltModules.BindsModule.class,
          com.brinolix.client.feature.profile.legal.LegalDocumentViewModel_HiltModules.BindsModule.class,
          LegalDocumentsViewModel_HiltModules.BindsModule.class,
          LeverageViewModel_HiltModules.BindsModule.class,
          LiveChatViewModel_HiltModules.BindsModule.class,
          LoginViewModel_HiltModules.BindsModule.class,
          MainViewModel_HiltModules.BindsModule.class,
          MfaViewModel_HiltModules.BindsModule.class,
          MostTradedViewModel_HiltModules.BindsModule.class,
          NewOrderViewModel_HiltModules.BindsModule.class,
          NewTicketViewModel_HiltModules.BindsModule.class,
          NotificationsViewModel_HiltModules.BindsModule.class,
          OpenRealAccountViewModel_HiltModules.BindsModule.class,
          PartnerApplicationViewModel_HiltModules.BindsModule.class,
          PasscodeSettingsViewModel_HiltModules.BindsModule.class,
          PayoutAccountsViewModel_HiltModules.BindsModule.class,
          PendingOrderViewModel_HiltModules.BindsModule.class,
          PerformanceViewModel_HiltModules.BindsModule.class,
          PersonalDetailsViewModel_HiltModules.BindsModule.class,
          PositionSheetViewModel_HiltModules.BindsModule.class,
          PracticeViewModel_HiltModules.BindsModule.class,
          PriceAlertSheetViewModel_HiltModules.BindsModule.class,
          PriceAlertsViewModel_HiltModules.BindsModule.class,
          ProShellViewModel_HiltModules.BindsModule.class,
          ProfileViewModel_HiltModules.BindsModule.class,
          PushLinksViewModel_HiltModules.BindsModule.class,
          PushPromptViewModel_HiltModules.BindsModule.class,
          PushStatusViewModel_HiltModules.BindsModule.class,
          RegisterViewModel_HiltModules.BindsModule.class,
          SecurityViewModel_HiltModules.BindsModule.class,
          SettingsViewModel_HiltModules.BindsModule.class,
          ShellBadgesViewModel_HiltModules.BindsModule.class,
          SignalDetailViewModel_HiltModules.BindsModule.class,
          SignalsViewModel_HiltModules.BindsModule.class,
          StoryViewerViewModel_HiltModules.BindsModule.class,
          SupportTicketsViewModel_HiltModules.BindsModule.class,
          SymbolListViewModel_HiltModules.BindsModule.class,
          TerminalSettingsViewModel_HiltModules.BindsModule.class,
          TicketThreadViewModel_HiltModules.BindsModule.class,
          TopMoversViewModel_HiltModules.BindsModule.class,
          TradeViewModel_HiltModules.BindsModule.class,
          TransactionDetailViewModel_HiltModules.BindsModule.class,
          TransactionsViewModel_HiltModules.BindsModule.class,
          TransferViewModel_HiltModules.BindsModule.class,
          TwoFactorViewModel_HiltModules.BindsModule.class,
          UnlockViewModel_HiltModules.BindsModule.class,
          VerificationViewModel_HiltModules.BindsModule.class,
          VerifyContactViewModel_HiltModules.BindsModule.class,
          VerifyEmailViewModel_HiltModules.BindsModule.class,
          WithdrawViewModel_HiltModules.BindsModule.class,
          WithdrawalDetailViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    // Built once per ViewModel instance through ViewModelCBuilderModule, so each ViewModel gets
    // its own component rather than one shared by the activity.
    @Subcomponent.Builder
    abstract interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * The two wrapper modules provide activity-level ViewModel factory support, and the two builder
   * modules let this component create FragmentC and ViewC children.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class
      }
  )
  public abstract static class ActivityC implements MainActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    // Takes the Activity through the inherited ActivityComponentBuilder methods; that instance
    // becomes a binding for the activity, its fragments and its views.
    @Subcomponent.Builder
    abstract interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Each KeyModule adds one ViewModel's key at the retained level; the factory checks a requested
   * class against these keys before building a ViewModelC. For example, a request for
   * HomeViewModel finds its key here, builds a ViewModelC through ViewModelCBuilderModule, and
   * then takes the provider from HomeViewModel's BindsModule. The lifecycle and saved-state
   * wrapper modules and the ActivityC and ViewModelC builder modules are also installed here, so
   * both children share these bindings.
   */
  @Subcomponent(
      modules = {
          AddPayoutAccountViewModel_HiltModules.KeyModule.class,
          AppUpdateViewModel_HiltModules.KeyModule.class,
          AppropriatenessViewModel_HiltModules.KeyModule.class,
          ArticleViewModel_HiltModules.KeyModule.class,
          ArticlesViewModel_HiltModules.KeyModule.class,
          AuthGateViewModel_HiltModules.KeyModule.class,
          CalendarViewModel_HiltModules.KeyModule.class,
          ChangePasswordViewModel_HiltModules.KeyModule.class,
          ChartSymbolsViewModel_HiltModules.KeyModule.class,
          CloseAccountViewModel_HiltModules.KeyModule.class,
          CloseAllViewModel_HiltModules.KeyModule.class,
          CodeLoginViewModel_HiltModules.KeyModule.class,
          CopyTradingViewModel_HiltModules.KeyModule.class,
          CreatePasscodeViewModel_HiltModules.KeyModule.class,
          DepositDetailViewModel_HiltModules.KeyModule.class,
          DepositFormViewModel_HiltModules.KeyModule.class,
          DiscoverViewModel_HiltModules.KeyModule.class,
          DocumentsViewModel_HiltModules.KeyModule.class,
          DrawerViewModel_HiltModules.KeyModule.class,
          EventRemindersViewModel_HiltModules.KeyModule.class,
          ForgotPasswordViewModel_HiltModules.KeyModule.class,
          FundViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_ActivitySavedStateHandleModule.class,
          HistoryViewModel_HiltModules.KeyModule.class,
          HomeViewModel_HiltModules.KeyModule.class,
          InsightsViewModel_HiltModules.KeyModule.class,
          InstrumentInfoViewModel_HiltModules.KeyModule.class,
          InstrumentViewModel_HiltModules.KeyModule.class,
          InviteFriendsViewModel_HiltModules.KeyModule.class,
          JournalViewModel_HiltModules.KeyModule.class,
          KycFormViewModel_HiltModules.KeyModule.class,
          LegalDocumentViewModel_HiltModules.KeyModule.class,
          com.brinolix.client.feature.profile.legal.LegalDocumentViewModel_HiltModules.KeyModule.class,
          LegalDocumentsViewModel_HiltModules.KeyModule.class,
          LeverageViewModel_HiltModules.KeyModule.class,
          LiveChatViewModel_HiltModules.KeyModule.class,
          LoginViewModel_HiltModules.KeyModule.class,
          MainViewModel_HiltModules.KeyModule.class,
          MfaViewModel_HiltModules.KeyModule.class,
          MostTradedViewModel_HiltModules.KeyModule.class,
          NewOrderViewModel_HiltModules.KeyModule.class,
          NewTicketViewModel_HiltModules.KeyModule.class,
          NotificationsViewModel_HiltModules.KeyModule.class,
          OpenRealAccountViewModel_HiltModules.KeyModule.class,
          PartnerApplicationViewModel_HiltModules.KeyModule.class,
          PasscodeSettingsViewModel_HiltModules.KeyModule.class,
          PayoutAccountsViewModel_HiltModules.KeyModule.class,
          PendingOrderViewModel_HiltModules.KeyModule.class,
          PerformanceViewModel_HiltModules.KeyModule.class,
          PersonalDetailsViewModel_HiltModules.KeyModule.class,
          PositionSheetViewModel_HiltModules.KeyModule.class,
          PracticeViewModel_HiltModules.KeyModule.class,
          PriceAlertSheetViewModel_HiltModules.KeyModule.class,
          PriceAlertsViewModel_HiltModules.KeyModule.class,
          ProShellViewModel_HiltModules.KeyModule.class,
          ProfileViewModel_HiltModules.KeyModule.class,
          PushLinksViewModel_HiltModules.KeyModule.class,
          PushPromptViewModel_HiltModules.KeyModule.class,
          PushStatusViewModel_HiltModules.KeyModule.class,
          RegisterViewModel_HiltModules.KeyModule.class,
          SecurityViewModel_HiltModules.KeyModule.class,
          SettingsViewModel_HiltModules.KeyModule.class,
          ShellBadgesViewModel_HiltModules.KeyModule.class,
          SignalDetailViewModel_HiltModules.KeyModule.class,
          SignalsViewModel_HiltModules.KeyModule.class,
          StoryViewerViewModel_HiltModules.KeyModule.class,
          SupportTicketsViewModel_HiltModules.KeyModule.class,
          SymbolListViewModel_HiltModules.KeyModule.class,
          TerminalSettingsViewModel_HiltModules.KeyModule.class,
          TicketThreadViewModel_HiltModules.KeyModule.class,
          TopMoversViewModel_HiltModules.KeyModule.class,
          TradeViewModel_HiltModules.KeyModule.class,
          TransactionDetailViewModel_HiltModules.KeyModule.class,
          TransactionsViewModel_HiltModules.KeyModule.class,
          TransferViewModel_HiltModules.KeyModule.class,
          TwoFactorViewModel_HiltModules.KeyModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          UnlockViewModel_HiltModules.KeyModule.class,
          VerificationViewModel_HiltModules.KeyModule.class,
          VerifyContactViewModel_HiltModules.KeyModule.class,
          VerifyEmailViewModel_HiltModules.KeyModule.class,
          WithdrawViewModel_HiltModules.KeyModule.class,
          WithdrawalDetailViewModel_HiltModules.KeyModule.class
      }
  )
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // Built through the binding in ActivityRetainedCBuilderModule; ActivityRetainedC also
    // implements the retained lifecycle entry point, which exposes the lifecycle provided by its
    // installed lifecycle module.
    @Subcomponent.Builder
    abstract interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Service-level component; implementing TxMessagingService_GeneratedInjector gives it the
   * injection method for that service, fed from singleton bindings only.
   */
  @Subcomponent
  public abstract static class ServiceC implements TxMessagingService_GeneratedInjector,
      ServiceComponent,
      GeneratedComponent {
    /**
     * The Service handed to the inherited ServiceComponentBuilder method is bound inside this
     * component for that service's dependencies.
     */
    @Subcomponent.Builder
    abstract interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Root of the tree. Its modules provide app-wide bindings for data, network, auth, funding,
   * profile, referral and trade code, plus the fragment context flag. The two builder modules make
   * ActivityRetainedC and ServiceC its only direct children. It carries both the jakarta and javax
   * Singleton scopes, so bindings scoped with either annotation are held once here. Its supertypes
   * add injection methods for the application and InstallStatusReceiver, and expose
   * LauncherEntryPoint, the fragment-context flag entry point and the retained and service builder
   * entry points. TxApplication_GeneratedInjector has no import, so it resolves from this package.
   */
  @Component(
      modules = {
          AppModule.class,
          ApplicationContextModule.class,
          AuthModule.class,
          DataBindingsModule.class,
          DataModule.class,
          FundDataModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          InstrumentPageDataModule.class,
          NetworkModule.class,
          PerformanceNetworkModule.class,
          ProfileDataModule.class,
          ReferralsDataModule.class,
          TradeAccountBindingsModule.class,
          TradeDataModule.class,
          ActivityRetainedCBuilderModule.class,ServiceCBuilderModule.class
      }
  )
  @Singleton
  @javax.inject.Singleton
  public abstract static class SingletonC implements TxApplication_GeneratedInjector,
      InstallStatusReceiver_GeneratedInjector,
      LauncherEntryPoint,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }
}
